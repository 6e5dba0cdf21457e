/*
 * Formats one campaign as a text file: a two-line header, then one paragraph for each decision
 * block in ascending key order. Each paragraph names its battle, its targets after a win and a
 * loss, its victory bounds and the four values for each side. The private nextBattle turns a
 * target number into a label.
 */
package Output;

import Data.CMx2_Campaign;
import Data.CMx2_CampaignDecisionBlock;
import Data.CMx2_Scenario;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the branching of a campaign as plain text into its scenario directory: one paragraph a
 * decision block, in the order of their numbers.
 */
public class CampaignTreeWriter
{
	// a next battle of 65535 ends the campaign
	private static final int campaignEnd = 65535;
	
	public void writeCampaignTreeOutput(CMx2_Campaign campaign)
	throws IOException
	{
		// For a file name Ops the path is Ops scenarios/Ops Campaign_Tree.txt; the directory must
		// already exist, or opening the writer throws.
		String treeFileName = campaign.getfileName() + " scenarios/" + campaign.getfileName() + " Campaign_Tree.txt";
		try (PrintWriter out = new PrintWriter(treeFileName, StandardCharsets.UTF_8))
		{
			// A null title is left out, giving Campaign tree of (Ops).
			out.println("Campaign tree of " + (campaign.getTitle() == null ? "" : campaign.getTitle() + " ") + "(" + campaign.getfileName() + ")");
			out.println("Scenarios: " + campaign.getNumberOfScenarios() + ", campaign ends: " + campaign.getNumberOfCampaignEnds());
			for (Map.Entry<Integer, CMx2_CampaignDecisionBlock> entry : campaign.getCampaignDecisionBlocks().entrySet())
			{
				CMx2_CampaignDecisionBlock block = entry.getValue();
				// The battle is looked up under the block's own key and may be absent, giving
				// null, which the next line handles.
				CMx2_Scenario scenario = campaign.getCampaignScenarios().get(entry.getKey());
				String battleName = block.getInternalBattleNameDefined() ? block.getinternalBattleName() : (scenario != null ? scenario.getTitle() : "(no name)");
				out.println();
				out.println(String.format("#%02d %s", entry.getKey(), battleName));
				out.println("  contains scenario: " + (block.getcontainsScenario() ? "yes" : "no"));
				out.println("  win threshold: " + block.getwinThreshold());
				out.println("  next battle on win: " + nextBattle(block.getnextBattleWin()));
				out.println("  next battle on loss: " + nextBattle(block.getnextBattleLose()));
				out.println("  minimum campaign victory: " + block.getminimumRequiredCampaignVictory());
				out.println("  maximum campaign victory: " + block.getmaximumAllowedCampaignVictory());
				out.println("  Blue: refit " + block.getblueRefit() + ", repair vehicle " + block.getblueRepairVehicle() + ", resupply " + block.getblueResupply() + ", rest " + block.getblueRest());
				out.println("  Red: refit " + block.getredRefit() + ", repair vehicle " + block.getredRepairVehicle() + ", resupply " + block.getredResupply() + ", rest " + block.getredRest());
			}
		}
	}
	
	private String nextBattle(int battleNumber)
	{
		// 65535 gives campaign end; any other number is padded to two digits, so 3 gives #03 and
		// 120 gives #120.
		return battleNumber == campaignEnd ? "campaign end" : String.format("#%02d", battleNumber);
	}
}
