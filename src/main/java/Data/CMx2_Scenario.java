/*
 * Plain value holder for one scenario, filled through its setters and read back by OutputWriter,
 * which writes each getter's value as one element of the scenario listing. Almost all values are
 * kept as text, so a setter stores whatever string it is given; only the module count and the
 * campaign order number are ints and read 0 when never set. The map area is the one derived value,
 * and setMapArea has to compute it after both map dimensions are set.
 */
package Data;

/**
 * Holds the readable values of one scenario file, as set by the ScenarioReader.
 */
public class CMx2_Scenario
{
	/**
	 * Like the other text fields, this stays null when never set, and the listing writes null as
	 * an empty element.
	 */
	private String createdwithVersion;
	private int numberOfModulesRequired;
	private String firstModuleRequired;
	private String secondModuleRequired;
	private String thirdModuleRequired;
	private String fourthModuleRequired;
	private String optionalModulesRequired;
	private String environment;
	private String battleType;
	private String daylight;
	private String battleSize;
	private String title;
	/**
	 * Kept as text, unlike campaignOrderNumber below, and written to the listing as given.
	 */
	private String campaignBattleNumber;
	/**
	 * An int, so a scenario whose order number was never set is listed with 0.
	 */
	private int campaignOrderNumber;
	private String fileName;
	/**
	 * Only the base name: OutputWriter adds the scenpics/ folder and the .bmp ending, and lists
	 * the picture only if that file exists.
	 */
	private String bitmapFileName;
	private String description;
	/**
	 * Entries may be null; the listing skips them, and skips the whole array if it is null,
	 * leaving an empty ModTags element.
	 */
	private String[] modTags;
	private String month;
	private String year;
	private String region;
	private String day;
	private String time;
	private String battleLength;
	private String weather;
	private String temperature;
	private String groundCondition;
	private String earlyIntel;
	/**
	 * Width and depth are strings that must parse as whole numbers for setMapArea to succeed.
	 */
	private String mapWidth;
	private String mapDepth;
	private String mapArea;
	private String sizeModifier;
	
	/**
	 * The map area in square metres, from the width and depth in metres set before.
	 */
	public void setMapArea()
	{
		// Both strings are parsed and multiplied as long, so a large map does not wrap around:
		// width 1200 and depth 800 give 960000, and even 50000 by 50000 gives 2500000000, past the
		// int range. A null or non-numeric dimension makes Long.parseLong throw
		// NumberFormatException and leaves mapArea unchanged.
		mapArea = String.valueOf(Long.parseLong(mapWidth) * Long.parseLong(mapDepth));
	}
	
	/**
	 * Stays null until setMapArea has run, and the listing then shows an empty MapArea element.
	 */
	public String getMapArea() { return mapArea; }
	
	public String getCreatedwithVersion() { return createdwithVersion; }
	public void setCreatedwithVersion(String createdwithVersion) { this.createdwithVersion = createdwithVersion; }
	
	public int getNumberOfModulesRequired() { return numberOfModulesRequired; }
	public void setNumberOfModulesRequired(int numberOfModulesRequired) { this.numberOfModulesRequired = numberOfModulesRequired; }
	
	public String getFirstModuleRequired() { return firstModuleRequired; }
	public void setFirstModuleRequired(String firstModuleRequired) { this.firstModuleRequired = firstModuleRequired; }
	
	public String getSecondModuleRequired() { return secondModuleRequired; }
	public void setSecondModuleRequired(String secondModuleRequired) { this.secondModuleRequired = secondModuleRequired; }
	
	public String getThirdModuleRequired() { return thirdModuleRequired; }
	public void setThirdModuleRequired(String thirdModuleRequired) { this.thirdModuleRequired = thirdModuleRequired; }
	
	public String getFourthModuleRequired() { return fourthModuleRequired; }
	public void setFourthModuleRequired(String fourthModuleRequired) { this.fourthModuleRequired = fourthModuleRequired; }
	
	public String getOptionalModulesRequired() { return optionalModulesRequired; }
	public void setOptionalModulesRequired(String optionalModulesRequired) { this.optionalModulesRequired = optionalModulesRequired; }
	
	public String getEnvironment() { return environment; }
	public void setEnvironment(String environment) { this.environment = environment; }
	
	public String getBattleType() { return battleType; }
	public void setBattleType(String battleType) { this.battleType = battleType; }
	
	public String getDaylight() { return daylight; }
	public void setDaylight(String daylight) { this.daylight = daylight; }
	
	public String getBattleSize() { return battleSize; }
	public void setBattleSize(String battleSize) { this.battleSize = battleSize; }
	
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	
	public String getCampaignBattleNumber() { return campaignBattleNumber; }
	public void setCampaignBattleNumber(String campaignBattleNumber) { this.campaignBattleNumber = campaignBattleNumber; }
	
	public int getCampaignOrderNumber() { return campaignOrderNumber; }
	public void setCampaignOrderNumber(int campaignOrderNumber) { this.campaignOrderNumber = campaignOrderNumber; }
	
	public String getfileName() { return fileName; }
	public void setfileName(String fileName) { this.fileName = fileName; }
	
	public String getbitmapFileName() { return bitmapFileName; }
	public void setbitmapFileName(String bitmapFileName) { this.bitmapFileName = bitmapFileName; }
	
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	
	public String[] getModTags() { return modTags; }
	/**
	 * Stores the given array itself, so later changes to that array show through getModTags.
	 */
	public void setModTags(String[] modTags) { this.modTags = modTags; }
	
	public String getMonth() { return month; }
	public void setMonth(String month) { this.month = month; }
	
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }
	
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	
	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }
	
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	
	public String getBattleLength() { return battleLength; }
	public void setBattleLength(String battleLength) { this.battleLength = battleLength; }
	
	public String getWeather() { return weather; }
	public void setWeather(String weather) { this.weather = weather; }
	
	public String getTemperature() { return temperature; }
	public void setTemperature(String temperature) { this.temperature = temperature; }
	
	public String getGroundCondition() { return groundCondition; }
	public void setGroundCondition(String groundCondition) { this.groundCondition = groundCondition; }
	
	public String getEarlyIntel() { return earlyIntel; }
	public void setEarlyIntel(String earlyIntel) { this.earlyIntel = earlyIntel; }
	
	public String getMapWidth() { return mapWidth; }
	public void setMapWidth(String mapWidth) { this.mapWidth = mapWidth; }
	
	public String getMapDepth() { return mapDepth; }
	public void setMapDepth(String mapDepth) { this.mapDepth = mapDepth; }
	
	public String getSizeModifier() { return sizeModifier; }
	public void setSizeModifier(String sizeModifier) { this.sizeModifier = sizeModifier; }
}
