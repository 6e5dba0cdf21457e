/*
 * Checks how ParameterAnalyser turns raw header values into the labels the listings show,
 * including the fallback text for values outside its tables.
 */
package Parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterAnalyserTest
{
	private final ParameterAnalyser analyser = new ParameterAnalyser();
	
	@Test
	void versionGivesFamilyAndVersionNumber()
	{
		// The version is kept in hundredths, so 105 prints as 1.05, and an unmapped family keeps
		// its number in the label.
		assertEquals("Shock Force 1.05", analyser.analyse_and_return_Version(0, 105));
		assertEquals("Unknown game family (99) 2.10", analyser.analyse_and_return_Version(99, 210));
	}
	
	@Test
	void tablesPerFamilyAndVersion()
	{
		assertEquals("Marines", analyser.analyse_and_return_Module_Required(1, 0));
		// Modules are looked up per family, so module 9 is unknown within family 2; an unknown
		// family gets its own wording.
		assertEquals("Unknown module (9)", analyser.analyse_and_return_Module_Required(9, 2));
		assertEquals("Unknown module (1) of unknown game family (42)", analyser.analyse_and_return_Module_Required(1, 42));
		assertEquals("Blue Probe", analyser.analyse_and_return_Battle_Type((byte) 0, 0));
		assertEquals("Axis Assault", analyser.analyse_and_return_Battle_Type((byte) 6, 2));
		assertEquals("Meeting Engagement", analyser.analyse_and_return_Battle_Type((byte) 3, 2));
		// (byte) 200 is negative in Java, yet the label shows 200, so bytes are read unsigned.
		assertEquals("Unknown battle type (200)", analyser.analyse_and_return_Battle_Type((byte) 200, 42));
		// Regions also depend on version: region 1 of family 2 is Holland at 200 but unknown at
		// 130.
		assertEquals("Holland", analyser.analyse_and_return_Region((byte) 1, 2, 200));
		assertEquals("Unknown region (1)", analyser.analyse_and_return_Region((byte) 1, 2, 130));
		assertEquals("Unknown region (0) of unknown game family (42)", analyser.analyse_and_return_Region((byte) 0, 42, 130));
	}
	
	@Test
	void labelsAndFallbacksOfUnsignedBytes()
	{
		assertEquals("January", analyser.analyse_and_return_Month((byte) 1));
		assertEquals("Unknown month (0)", analyser.analyse_and_return_Month((byte) 0));
		assertEquals("Unknown month (200)", analyser.analyse_and_return_Month((byte) 200));
		assertEquals("31", analyser.analyse_and_return_Day((byte) 31));
		assertEquals("Unknown day (32)", analyser.analyse_and_return_Day((byte) 32));
		assertEquals("Unknown weather (255)", analyser.analyse_and_return_Weather((byte) 255));
		assertEquals("Total Victory", analyser.analyse_and_return_VictoryLevel((byte) 8));
		assertEquals("Unknown win threshold (5)", analyser.analyse_and_return_WinThreshold((byte) 5));
		// Each byte becomes one character, and 0xE9 becomes é as in ISO-8859-1.
		assertEquals("caf\u00e9", analyser.convert_ByteArray_to_String(new byte[] {'c', 'a', 'f', (byte) 0xE9}));
	}
	
	@Test
	void timeAndSizeModifier()
	{
		assertEquals("06:30", analyser.analyse_and_return_TimeofDay_or_BattleLength(390));
		// Both Medium results are three per hour of length: 1.5 hours give 4.5 here, and 5 hours
		// give 15.0 in ScenarioReaderTest.
		assertEquals("4.5", analyser.analyse_and_return_Size_Modifier("01:30", "Medium"));
		assertEquals("3.8", analyser.analyse_and_return_Size_Modifier("00:45", "Huge"));
		assertEquals("Unknown size modifier (Unknown battle size (9))", analyser.analyse_and_return_Size_Modifier("01:30", "Unknown battle size (9)"));
	}
}
