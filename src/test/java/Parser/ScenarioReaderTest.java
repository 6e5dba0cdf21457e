/*
 * Builds one scenario file at a time with GameFileBuilder, reads it through ScenarioReader's
 * campaign path and checks the CMx2_Scenario that comes back. The cases cover module layouts
 * across versions, mod tags that move the fields after them, and the fallbacks for a campaign
 * battle with no name.
 */
package Parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import Data.CMx2_Scenario;

/**
 * Reads made scenario files the way the campaign job reads its unpacked battles: a directory at a
 * time, handing back the scenarios read.
 */
class ScenarioReaderTest
{
	@TempDir
	Path folder;
	
	private CMx2_Scenario read(String fileName, byte[] scenarioFile) throws Exception
	{
		Files.write(folder.resolve(fileName), scenarioFile);
		ScenarioReader reader = new ScenarioReader();
		// Reading and output are separate steps, and the scenarios are returned only by
		// writeOutputtoCampaignDirectory, called here with Op and Title.
		reader.readCampaignScenariosfromSpecifiedDirectory(folder.toString());
		Set<CMx2_Scenario> scenarios = reader.writeOutputtoCampaignDirectory("Op", "Title");
		// Each test has its own temp folder, so exactly one file is read.
		assertEquals(1, scenarios.size());
		return scenarios.iterator().next();
	}
	
	private static int[] moduleArea(String bytes)
	{
		return bytes.isEmpty() ? new int[0] : java.util.Arrays.stream(bytes.split(" ")).mapToInt(Integer::parseInt).toArray();
	}
	
	/**
	 * Before 1.20 one byte at 21; from 1.20 on a count at 25 and the module bytes from 27, with the
	 * optional-module flag after the required ones when there are fewer than two.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"110 | 0             | 0 | 0 | ;;;;",
			"110 | 1             | 0 | 1 | Commonwealth Forces;;;;",
			"120 | 0 0           | 4 | 0 | ;;;;",
			"120 | 0 0 1 0 3 4   | 6 | 0 | ;;;;Vehicle Pack or Battle Pack 1",
			"120 | 1 0 2 0 0     | 5 | 1 | Market Garden;;;;",
			"125 | 1 0 2 1 0 3 4 | 7 | 1 | Market Garden;;;;Vehicle Pack or Battle Pack 1",
			"120 | 2 0 1 2       | 6 | 2 | Commonwealth Forces;Market Garden;;;",
			"120 | 3 0 1 2 3     | 7 | 3 | Commonwealth Forces;Market Garden;Vehicle Pack;;",
			"120 | 4 0 1 2 3 4   | 8 | 4 | Commonwealth Forces;Market Garden;Vehicle Pack;Battle Pack 1;"})
	void moduleLayouts(int version, String area, int offset, int count, String modules) throws Exception
	{
		// In the table, the offset from 1.20 on is four, plus one per required module, plus two
		// when optional modules follow. For example, 1 0 2 1 0 3 4 has one module and the optional
		// pair, giving 7; the 1.10 rows take 0.
		CMx2_Scenario scenario = read("Layout.btt", GameFileBuilder.scenario(2, version, moduleArea(area), offset, "T", "D", new byte[0]));
		
		assertEquals(count, scenario.getNumberOfModulesRequired());
		// Module slots that are not set come back null; String.valueOf makes that the text null,
		// which is then stripped so empty slots compare equal.
		assertEquals(modules, String.join(";", String.valueOf(scenario.getFirstModuleRequired()), String.valueOf(scenario.getSecondModuleRequired()),
				String.valueOf(scenario.getThirdModuleRequired()), String.valueOf(scenario.getFourthModuleRequired()), String.valueOf(scenario.getOptionalModulesRequired())).replace("null", ""));
		// The fields after the module area land in place only when the offset fits the layout.
		assertEquals("Village Allied Assault Medium T D June", String.join(" ", scenario.getEnvironment(), scenario.getBattleType(), scenario.getBattleSize(),
				scenario.getTitle(), scenario.getDescription(), scenario.getMonth()));
	}
	
	@Test
	void modTagsShiftTheFieldsAfterThem() throws Exception
	{
		// From 1.30 on the tags a, empty and bc sit between the picture and the date, so every
		// later field reads right only if the reader skips the tag block exactly.
		CMx2_Scenario scenario = read("Tagged.btt", GameFileBuilder.scenario(4, 130, moduleArea("0 0"), 4, 300, "T", "", new byte[] {1, 2}, "a", "", "bc"));
		
		assertEquals("Red Thunder 1.30", scenario.getCreatedwithVersion());
		// An empty tag comes back as null.
		assertArrayEquals(new String[] {"a", null, "bc"}, scenario.getModTags());
		// 300 minutes show as 05:00.
		assertEquals("June 6 1944 Russia 06:30 05:00 Overcast Warm Dry None 1200 800 960000 15.0",
				String.join(" ", scenario.getMonth(), scenario.getDay(), scenario.getYear(), scenario.getRegion(), scenario.getTime(), scenario.getBattleLength(),
						scenario.getWeather(), scenario.getTemperature(), scenario.getGroundCondition(), scenario.getEarlyIntel(),
						scenario.getMapWidth(), scenario.getMapDepth(), scenario.getMapArea(), scenario.getSizeModifier()));
	}
	
	@Test
	void campaignBattleWithEmptyTitleDescriptionAndPicture() throws Exception
	{
		CMx2_Scenario scenario = read("Op #3_Assault.btt", GameFileBuilder.scenario(2, 120, moduleArea("0 0"), 4, "", "", new byte[0]));
		
		// With no title, the text after #3_ in the file name is used, and an empty description
		// gives null.
		assertEquals("Assault", scenario.getTitle());
		assertNull(scenario.getDescription());
		assertEquals("[Campaign Battle #3]", scenario.getCampaignBattleNumber());
		assertEquals(3, scenario.getCampaignOrderNumber());
		assertEquals("Op #3_Assault", scenario.getfileName());
		// The picture name joins Op and order number 3, and no file is written because the picture
		// is empty.
		assertEquals("Op3", scenario.getbitmapFileName());
		assertEquals("June 1944", scenario.getMonth() + " " + scenario.getYear());
		assertFalse(Files.exists(folder.resolve("scenpics/Op3.bmp")));
	}
}
