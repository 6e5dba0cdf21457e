/*
 * Stores one campaign's header values as plain fields and keeps its decision blocks and battles in
 * two maps sorted by their integer keys. Callers fill it through the setters and the two add
 * methods, and CampaignTreeWriter and OutputWriter then read it back. The tree writer looks up
 * each block's battle in the scenario map under the block's own key, so both maps are expected to
 * share one numbering. Fields that are never set stay null or 0.
 */
package Data;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the readable values of one campaign file, its decision blocks and its battles, as set by
 * the CampaignReader. Blocks and battles are kept under their numbers, in that order.
 */
public class CMx2_Campaign
{
	private String createdwithVersion;
	/**
	 * Left at 0 when never set; OutputWriter then writes it as the text 0.
	 */
	private int numberOfModulesRequired;
	private String firstModuleRequired;
	private String secondModuleRequired;
	private String thirdModuleRequired;
	private String fourthModuleRequired;
	private String optionalModulesRequired;
	private String title;
	private String fileName;
	private String description;
	private int numberOfScenarios;
	private int numberOfCampaignEnds;
	/**
	 * A TreeMap iterates by ascending key whatever the order of insertion: blocks added under 3, 1
	 * and 2 are visited as 1, 2, 3.
	 */
	private Map<Integer, CMx2_CampaignDecisionBlock> campaignDecisionBlocks = new TreeMap<Integer, CMx2_CampaignDecisionBlock>();
	private Map<Integer, CMx2_Scenario> campaignScenarios = new TreeMap<Integer, CMx2_Scenario>();
	
	/**
	 * Adding a second block under an index that is already used replaces the first one, since put
	 * keeps one value per key.
	 */
	public void addCampaignDecisionBlock(CMx2_CampaignDecisionBlock decisionBlock, int index)
	{
		campaignDecisionBlocks.put(index, decisionBlock);
	}
	
	/**
	 * Returns the map itself, not a copy, so changes made through it change this campaign.
	 */
	public Map<Integer, CMx2_CampaignDecisionBlock> getCampaignDecisionBlocks() { return campaignDecisionBlocks; }
	
	public void addCampaignScenario(CMx2_Scenario scenario, int orderNumber)
	{
		campaignScenarios.put(orderNumber, scenario);
	}
	
	/**
	 * Also the live map; OutputWriter lists the battles in its key order.
	 */
	public Map<Integer, CMx2_Scenario> getCampaignScenarios() { return campaignScenarios; }
	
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
	
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	
	public String getfileName() { return fileName; }
	public void setfileName(String fileName) { this.fileName = fileName; }
	
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	
	public int getNumberOfScenarios() { return numberOfScenarios; }
	public void setNumberOfScenarios(int numberOfScenarios) { this.numberOfScenarios = numberOfScenarios; }
	
	public int getNumberOfCampaignEnds() { return numberOfCampaignEnds; }
	public void setNumberOfCampaignEnds(int numberOfCampaignEnds) { this.numberOfCampaignEnds = numberOfCampaignEnds; }
}
