/*
 * Writes listings with a StAX stream writer: each public method opens a file and calls
 * startListing to create the writer and the root element. It then writes one child element for
 * each set member through writeField and writePicture, and finishes with endListing. The writer
 * lives in a field shared by all helpers, so a listing must be opened before any helper is called,
 * and calls for two listings on one instance must not overlap. Stream errors are rethrown as
 * IOException with the original as cause.
 */
package Output;

import Data.CMx2_Campaign;
import Data.CMx2_Scenario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the XML listings of scenarios and campaigns. Every listing names Listing_Layout.xsl as
 * its stylesheet, which must lie in the same directory to show the listing as a table.
 */
public class OutputWriter
{
	/**
	 * Replaced by each startListing call and closed by endListing; it writes into the stream
	 * opened by the calling method.
	 */
	private XMLStreamWriter writer;
	
	/**
	 * Writes dirPrefix + "Scenario_Listing.xml"; an empty prefix is the working directory. In
	 * campaign mode the root element also names the campaign.
	 */
	public void writeScenarioXMLOutput(Set<CMx2_Scenario> scenarios, boolean campaignMode, String dirPrefix, String campaignFileName, String campaignTitle)
	throws IOException
	{
		// dirPrefix must end with a separator when it is not empty: Ops scenarios/ gives Ops
		// scenarios/Scenario_Listing.xml. An existing file is overwritten, and the try closes the
		// stream even when writing fails.
		try (OutputStream out = new FileOutputStream(dirPrefix + "Scenario_Listing.xml"))
		{
			startListing(out, "ScenarioListing");
			if (campaignMode)
			{
				// Attributes must follow the start element directly, so they are written before
				// any child or newline.
				writer.writeAttribute("CampaignFileName", campaignFileName);
				writer.writeAttribute("CampaignTitle", campaignTitle == null ? "" : campaignTitle);
			}
			// Scenarios are listed in the set's own iteration order.
			for (CMx2_Scenario scenario : scenarios)
			{
				writer.writeCharacters("\n");
				writer.writeStartElement("Scenario");
				writeField("FileName", scenario.getfileName());
				writeField("Title", scenario.getTitle());
				writeField("CampaignBattleNumber", scenario.getCampaignBattleNumber());
				writeField("CampaignOrderNumber", String.valueOf(scenario.getCampaignOrderNumber()));
				writeField("Description", scenario.getDescription());
				writeField("CreatedwithVersion", scenario.getCreatedwithVersion());
				writeField("NumberOfModulesRequired", String.valueOf(scenario.getNumberOfModulesRequired()));
				writeField("FirstModuleRequired", scenario.getFirstModuleRequired());
				writeField("SecondModuleRequired", scenario.getSecondModuleRequired());
				writeField("ThirdModuleRequired", scenario.getThirdModuleRequired());
				writeField("FourthModuleRequired", scenario.getFourthModuleRequired());
				writeField("OptionalModulesRequired", scenario.getOptionalModulesRequired());
				writeField("Environment", scenario.getEnvironment());
				writeField("BattleType", scenario.getBattleType());
				writeField("Daylight", scenario.getDaylight());
				writeField("BattleSize", scenario.getBattleSize());
				writeField("Month", scenario.getMonth());
				writeField("Day", scenario.getDay());
				writeField("Year", scenario.getYear());
				writeField("Region", scenario.getRegion());
				writeField("Time", scenario.getTime());
				writeField("BattleLength", scenario.getBattleLength());
				writeField("Weather", scenario.getWeather());
				writeField("Temperature", scenario.getTemperature());
				writeField("GroundCondition", scenario.getGroundCondition());
				writeField("EarlyIntel", scenario.getEarlyIntel());
				writeField("MapWidth", scenario.getMapWidth());
				writeField("MapDepth", scenario.getMapDepth());
				writeField("MapArea", scenario.getMapArea());
				writeField("SizeModifier", scenario.getSizeModifier());
				// empty mod tags stay null in the array and are left out
				writer.writeCharacters("\n\t");
				// The ModTags element is always written, empty when there are no tags, so every
				// row has it.
				writer.writeStartElement("ModTags");
				if (scenario.getModTags() != null)
				{
					for (String modTag : scenario.getModTags())
					{
						if (modTag != null)
							writeField("ModTag", modTag);
					}
				}
				writer.writeEndElement();
				// Written after ModTags, so Picture is the last child of each Scenario.
				writePicture(dirPrefix, "scenpics/" + scenario.getbitmapFileName() + ".bmp");
				writer.writeCharacters("\n");
				writer.writeEndElement();
			}
			endListing();
		}
		catch (XMLStreamException e)
		{
			// Callers see a single exception type, and the stream error stays available as the
			// cause.
			throw new IOException(e);
		}
	}
	
	/**
	 * Writes Campaign_Listing.xml into the working directory, each campaign with its battles in
	 * the order of their numbers.
	 */
	public void writeCampaignXMLOutput(Set<CMx2_Campaign> campaigns)
	throws IOException
	{
		// Always written to the working directory, overwriting an existing listing.
		try (OutputStream out = new FileOutputStream("Campaign_Listing.xml"))
		{
			startListing(out, "CampaignListing");
			for (CMx2_Campaign campaign : campaigns)
			{
				writer.writeCharacters("\n");
				writer.writeStartElement("Campaign");
				writeField("FileName", campaign.getfileName());
				writeField("Title", campaign.getTitle());
				writeField("Description", campaign.getDescription());
				writeField("CreatedwithVersion", campaign.getCreatedwithVersion());
				writeField("NumberOfModulesRequired", String.valueOf(campaign.getNumberOfModulesRequired()));
				writeField("FirstModuleRequired", campaign.getFirstModuleRequired());
				writeField("SecondModuleRequired", campaign.getSecondModuleRequired());
				writeField("ThirdModuleRequired", campaign.getThirdModuleRequired());
				writeField("FourthModuleRequired", campaign.getFourthModuleRequired());
				writeField("OptionalModulesRequired", campaign.getOptionalModulesRequired());
				writeField("NumberOfScenarios", String.valueOf(campaign.getNumberOfScenarios()));
				writeField("NumberOfCampaignEnds", String.valueOf(campaign.getNumberOfCampaignEnds()));
				writer.writeCharacters("\n\t");
				writer.writeStartElement("Battles");
				for (Map.Entry<Integer, CMx2_Scenario> battle : campaign.getCampaignScenarios().entrySet())
				{
					// Battles come in ascending key order; key 2 with the title Hill gives #02
					// Hill.
					writeField("Battle", String.format("#%02d %s", battle.getKey(), battle.getValue().getTitle()));
				}
				writer.writeEndElement();
				writePicture("", "campaignpics/" + campaign.getfileName() + ".bmp");
				writer.writeCharacters("\n");
				writer.writeEndElement();
			}
			endListing();
		}
		catch (XMLStreamException e)
		{
			throw new IOException(e);
		}
	}
	
	private void startListing(OutputStream out, String rootName)
	throws XMLStreamException
	{
		// A new writer for each listing, encoding UTF-8 to match the declaration written next.
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeCharacters("\n");
		// The stylesheet instruction must come before the root element for a browser to apply it.
		writer.writeProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"Listing_Layout.xsl\"");
		writer.writeCharacters("\n");
		writer.writeStartElement(rootName);
	}
	
	private void endListing()
	throws XMLStreamException
	{
		writer.writeCharacters("\n");
		writer.writeEndElement();
		writer.writeEndDocument();
		// Closing the StAX writer does not close the underlying stream; the caller's try block
		// does that.
		writer.close();
	}
	
	/**
	 * A value that was never set is written as an empty element, so every row has every column.
	 */
	private void writeField(String name, String value)
	throws XMLStreamException
	{
		// The newline and tab only indent each field one level inside its parent element.
		writer.writeCharacters("\n\t");
		writer.writeStartElement(name);
		writer.writeCharacters(value == null ? "" : value);
		writer.writeEndElement();
	}
	
	/**
	 * The picture path is relative to the listing; it is left empty when no picture was written.
	 */
	private void writePicture(String dirPrefix, String picturePath)
	throws XMLStreamException
	{
		// For dirPrefix Ops scenarios/ and path scenpics/a.bmp, the check looks at Ops
		// scenarios/scenpics/a.bmp, but the listing stores scenpics/a.bmp, which resolves beside
		// the listing in Ops scenarios/.
		writeField("Picture", new File(dirPrefix + picturePath).exists() ? picturePath : "");
	}
}
