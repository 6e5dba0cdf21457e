package Parser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Turns the raw values of scenario and campaign files into readable text. Each table lists the
 * labels in the order of their raw values, starting at 0; a raw value that a table does not hold
 * gives "Unknown <field> (<value>)".
 */
public class ParameterAnalyser
{
	// game families, in order of their family byte
	private static final String[] families = {"Shock Force", "Afghanistan", "Battle for Normandy", "Fortress Italy", "Red Thunder", "Black Sea", "Final Blitzkrieg", "Shock Force 2", "Cold War"};
	// families whose sides are named Allied and Axis; the others use Blue and Red
	private static final boolean[] worldWarTwoFamily = {false, false, true, true, true, false, true, false, false};
	// modules per family; 0 is the base game, so a pre-1.20 module byte of 1 is the first module
	private static final String[][] modules = {
		{"Base game", "Marines", "British Forces", "NATO"},
		{"Base game"},
		{"Base game", "Commonwealth Forces", "Market Garden", "Vehicle Pack", "Battle Pack 1"},
		{"Base game", "Gustav Line", "Rome to Victory"},
		{"Base game", "Fire and Rubble"},
		{"Base game"},
		{"Base game"},
		{"Base game", "Marines", "British Forces", "NATO"},
		{"Base game"}};
	// regions per family
	private static final String[][] regions = {
		{"Syria"},
		{"Afghanistan"},
		{"Normandy", "Holland"},
		{"Sicily", "Italy"},
		{"Russia"},
		{"Ukraine"},
		{"Belgium", "Germany"},
		{"Syria"},
		{"Germany"}};
	// Holland (family 2, region 1) is known only from engine version 2.00 on
	private static final int hollandFirstVersion = 200;
	private static final String[] environments = {"Open", "Farmland", "Village", "Town", "City"};
	private static final String[] battleTypes = {"%s Probe", "%s Attack", "%s Assault", "Meeting Engagement", "%s Probe", "%s Attack", "%s Assault"};
	private static final String[] daylights = {"Day", "Dawn", "Dusk", "Night"};
	private static final String[] battleSizes = {"Tiny", "Small", "Medium", "Large", "Huge"};
	private static final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	private static final String[] weathers = {"Clear", "Hazy", "Overcast", "Light Rain", "Rain", "Heavy Rain", "Fog", "Light Snow", "Snow", "Heavy Snow"};
	private static final String[] temperatures = {"Very Cold", "Cold", "Cool", "Warm", "Hot", "Very Hot"};
	private static final String[] groundConditions = {"Very Dry", "Dry", "Damp", "Wet", "Muddy", "Very Muddy", "Light Snow", "Snow", "Deep Snow"};
	private static final String[] earlyIntels = {"None", "Blue", "Red", "Both"};
	private static final String[] victoryLevels = {"Total Defeat", "Major Defeat", "Minor Defeat", "Tactical Defeat", "Draw", "Tactical Victory", "Minor Victory", "Major Victory", "Total Victory"};
	private static final String[] winThresholds = {"Draw", "Tactical Victory", "Minor Victory", "Major Victory", "Total Victory"};
	
	private String label(String[] table, int value, String field)
	{
		if (value >= 0 && value < table.length)
		{
			return table[value];
		}
		return "Unknown " + field + " (" + value + ")";
	}
	
	private String familyLabel(String[][] table, int family, int value, String field)
	{
		if (family >= 0 && family < table.length)
		{
			return label(table[family], value, field);
		}
		return "Unknown " + field + " (" + value + ") of unknown game family (" + family + ")";
	}
	
	public String analyse_and_return_Version(int family, int version)
	{
		return label(families, family, "game family") + " " + (version / 100) + "." + String.format(Locale.ROOT, "%02d", version % 100);
	}
	
	public String analyse_and_return_Module_Required(int module, int family)
	{
		return familyLabel(modules, family, module, "module");
	}
	
	/**
	 * One byte a character.
	 */
	public String convert_ByteArray_to_String(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
	
	public String analyse_and_return_WinThreshold(byte value)
	{
		return label(winThresholds, value & 0xFF, "win threshold");
	}
	
	public String analyse_and_return_VictoryLevel(byte value)
	{
		return label(victoryLevels, value & 0xFF, "victory level");
	}
	
	public String analyse_and_return_Environment(byte value)
	{
		return label(environments, value & 0xFF, "environment");
	}
	
	/**
	 * Values 0 to 2 are the first side's, 4 to 6 the second side's.
	 */
	public String analyse_and_return_Battle_Type(byte value, int family)
	{
		int battleType = value & 0xFF;
		boolean worldWarTwo = family >= 0 && family < worldWarTwoFamily.length && worldWarTwoFamily[family];
		String side = (battleType < 3) ? (worldWarTwo ? "Allied" : "Blue") : (worldWarTwo ? "Axis" : "Red");
		return String.format(label(battleTypes, battleType, "battle type"), side);
	}
	
	public String analyse_and_return_Daylight(byte value)
	{
		return label(daylights, value & 0xFF, "daylight");
	}
	
	public String analyse_and_return_Battle_Size(byte value)
	{
		return label(battleSizes, value & 0xFF, "battle size");
	}
	
	/**
	 * Months are counted from 1 for January.
	 */
	public String analyse_and_return_Month(byte value)
	{
		int month = value & 0xFF;
		if (month >= 1 && month <= months.length)
		{
			return months[month - 1];
		}
		return "Unknown month (" + month + ")";
	}
	
	public String analyse_and_return_Year(int year)
	{
		return String.valueOf(year);
	}
	
	public String analyse_and_return_Region(byte value, int family, int version)
	{
		int region = value & 0xFF;
		if (family == 2 && region == 1 && version < hollandFirstVersion)
		{
			return "Unknown region (" + region + ")";
		}
		return familyLabel(regions, family, region, "region");
	}
	
	public String analyse_and_return_Day(byte value)
	{
		int day = value & 0xFF;
		if (day >= 1 && day <= 31)
		{
			return String.valueOf(day);
		}
		return "Unknown day (" + day + ")";
	}
	
	/**
	 * Serves the time of day as well as the battle length: 90 minutes give "01:30".
	 */
	public String analyse_and_return_TimeofDay_or_BattleLength(int minutes)
	{
		return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
	}
	
	public String analyse_and_return_Weather(byte value)
	{
		return label(weathers, value & 0xFF, "weather");
	}
	
	public String analyse_and_return_Temperature(byte value)
	{
		return label(temperatures, value & 0xFF, "temperature");
	}
	
	public String analyse_and_return_GroundCondition(byte value)
	{
		return label(groundConditions, value & 0xFF, "ground condition");
	}
	
	public String analyse_and_return_EarlyIntel(byte value)
	{
		return label(earlyIntels, value & 0xFF, "early intel");
	}
	
	/**
	 * The size modifier is the battle size's rank (Tiny 1 to Huge 5) times the battle length in
	 * hours, to one decimal: a Medium battle of 01:30 gives 4.5.
	 */
	public String analyse_and_return_Size_Modifier(String battleLength, String battleSize)
	{
		int rank = Arrays.asList(battleSizes).indexOf(battleSize) + 1;
		if (rank == 0)
		{
			return "Unknown size modifier (" + battleSize + ")";
		}
		String[] hoursAndMinutes = battleLength.split(":");
		double hours = Integer.parseInt(hoursAndMinutes[0]) + Integer.parseInt(hoursAndMinutes[1]) / 60.0;
		return String.format(Locale.ROOT, "%.1f", rank * hours);
	}
}
