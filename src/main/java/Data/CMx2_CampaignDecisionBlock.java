/*
 * Plain value holder for one decision block, filled through its setters and read by
 * CampaignTreeWriter, which prints one paragraph from it. Nothing here checks the values: the win
 * and lose targets are stored as given, and the eight refit, repair, resupply and rest numbers are
 * printed unchanged.
 */
package Data;

/**
 * Holds one decision block of a campaign: the battle it names, where a win or a loss leads
 * (65535 is the campaign's end) and what each side gets before the next battle.
 */
public class CMx2_CampaignDecisionBlock
{
	/**
	 * Printed as the battle's name only while internalBattleNameDefined is true; otherwise the
	 * tree writer falls back to the title of the scenario stored under the block's key, or to (no
	 * name).
	 */
	private String internalBattleName;
	private boolean internalBattleNameDefined;
	/**
	 * Kept as text and printed as given; a null value prints as the word null.
	 */
	private String winThreshold;
	/**
	 * CampaignTreeWriter compares both targets with 65535 and otherwise prints them with two
	 * digits, so 7 becomes #07; left unset they stay 0 and print as #00.
	 */
	private int nextBattleWin;
	private int nextBattleLose;
	/**
	 * Both victory bounds are text and are printed unchanged on the minimum and maximum campaign
	 * victory lines.
	 */
	private String minimumRequiredCampaignVictory;
	private String maximumAllowedCampaignVictory;
	private int blueRefit;
	private int blueRepairVehicle;
	private int blueResupply;
	private int blueRest;
	private int redRefit;
	private int redRepairVehicle;
	private int redResupply;
	private int redRest;
	/**
	 * Shown as yes or no in the tree; a block whose flag was never set reads false and shows no.
	 */
	private boolean containsScenario;
	
	public String getinternalBattleName() { return internalBattleName; }
	public void setinternalBattleName(String internalBattleName) { this.internalBattleName = internalBattleName; }
	
	public boolean getInternalBattleNameDefined() { return internalBattleNameDefined; }
	public void setInternalBattleNameDefined(boolean internalBattleNameDefined) { this.internalBattleNameDefined = internalBattleNameDefined; }
	
	public String getwinThreshold() { return winThreshold; }
	public void setwinThreshold(String winThreshold) { this.winThreshold = winThreshold; }
	
	public int getnextBattleWin() { return nextBattleWin; }
	public void setnextBattleWin(int nextBattleWin) { this.nextBattleWin = nextBattleWin; }
	
	public int getnextBattleLose() { return nextBattleLose; }
	public void setnextBattleLose(int nextBattleLose) { this.nextBattleLose = nextBattleLose; }
	
	public String getminimumRequiredCampaignVictory() { return minimumRequiredCampaignVictory; }
	public void setminimumRequiredCampaignVictory(String minimumRequiredCampaignVictory) { this.minimumRequiredCampaignVictory = minimumRequiredCampaignVictory; }
	
	public String getmaximumAllowedCampaignVictory() { return maximumAllowedCampaignVictory; }
	public void setmaximumAllowedCampaignVictory(String maximumAllowedCampaignVictory) { this.maximumAllowedCampaignVictory = maximumAllowedCampaignVictory; }
	
	public int getblueRefit() { return blueRefit; }
	public void setblueRefit(int blueRefit) { this.blueRefit = blueRefit; }
	
	public int getblueRepairVehicle() { return blueRepairVehicle; }
	public void setblueRepairVehicle(int blueRepairVehicle) { this.blueRepairVehicle = blueRepairVehicle; }
	
	public int getblueResupply() { return blueResupply; }
	public void setblueResupply(int blueResupply) { this.blueResupply = blueResupply; }
	
	public int getblueRest() { return blueRest; }
	public void setblueRest(int blueRest) { this.blueRest = blueRest; }
	
	public int getredRefit() { return redRefit; }
	public void setredRefit(int redRefit) { this.redRefit = redRefit; }
	
	public int getredRepairVehicle() { return redRepairVehicle; }
	public void setredRepairVehicle(int redRepairVehicle) { this.redRepairVehicle = redRepairVehicle; }
	
	public int getredResupply() { return redResupply; }
	public void setredResupply(int redResupply) { this.redResupply = redResupply; }
	
	public int getredRest() { return redRest; }
	public void setredRest(int redRest) { this.redRest = redRest; }
	
	public boolean getcontainsScenario() { return containsScenario; }
	public void setcontainsScenario(boolean containsScenario) { this.containsScenario = containsScenario; }
}
