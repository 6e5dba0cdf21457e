package Parser;

import java.io.IOException;

/**
 * Runs both jobs in the working directory: campaigns first, then scenarios. A read failure ends
 * the run with its message.
 */
public class Main
{
	public static void main(String[] args)
	{
		try
		{
			CampaignReader campaignReader = new CampaignReader();
			if (campaignReader.readCampaignsfromCurrentDirectory())
				campaignReader.writeOutputtoCurrentDirectory();
			else
				System.out.println("No campaign (.cam) file found in this folder.");
			ScenarioReader scenarioReader = new ScenarioReader();
			if (scenarioReader.readScenariosfromCurrentDirectory())
				scenarioReader.writeOutputtoCurrentDirectory();
			else
				System.out.println("No scenario (.btt) file found in this folder.");
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
