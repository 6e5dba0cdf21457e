/*
 * Runs the whole program end to end against folders of scenario and campaign files built by
 * GameFileBuilder, then checks the console output, the exit code and what was written: pictures,
 * XML listings, unpacked campaign battles and the campaign tree text. Each test gets a fresh
 * temporary folder. Game files must be written before run is called, because run copies the
 * stylesheet and starts Parser.Main in that folder, and asHtml works only after run has copied the
 * stylesheet.
 */
package Parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does: the start class in its own JVM, in a folder of game files with
 * a copy of Listing_Layout.xsl.
 */
class JobsTest
{
	@TempDir
	Path folder;
	
	/**
	 * These are two required modules, 1 and 2, which read as Commonwealth Forces and Market Garden
	 * for family 2. From version 1.20 on this area shifts later fields by six, so every use passes
	 * offset 6 with it.
	 */
	private static final int[] twoModules = {2, 0, 1, 2};
	private final byte[] picture = {'B', 'M', 1, 2, 3};
	
	private String run(int expectedExitCode) throws Exception
	{
		// Paths.get resolves against the test JVM's working directory, so the stylesheet must be
		// there; a second run in one test would fail because the target already exists.
		Files.copy(Paths.get("Listing_Layout.xsl"), folder.resolve("Listing_Layout.xsl"));
		// The child uses the running JVM's launcher and class path, so it sees the same classes.
		// Its working directory is the temp folder, and stderr is merged so error messages reach
		// the returned text.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "Parser.Main")
				.directory(folder.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, since a child blocked on a full pipe would never
		// exit.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(expectedExitCode, process.waitFor(), output);
		return output;
	}
	
	private String read(String name) throws Exception
	{
		return Files.readString(folder.resolve(name));
	}
	
	private String asHtml(String listing) throws Exception
	{
		StringWriter html = new StringWriter();
		// Renders the listing through the JDK's XSLT processor with the copied stylesheet.
		TransformerFactory.newInstance().newTransformer(new StreamSource(folder.resolve("Listing_Layout.xsl").toFile()))
				.transform(new StreamSource(folder.resolve(listing).toFile()), new StreamResult(html));
		return html.toString();
	}
	
	private void writeCampaign() throws Exception
	{
		// A 1.30 campaign with two mod tags and three decision blocks; the & and < > in the title
		// test escaping in XML and its absence in the tree text.
		GameFileBuilder campaign = GameFileBuilder.campaign(130, twoModules, 6, "Drive & <Push>", picture, 3, "tagA", "tagB");
		// A next battle of 65535 prints as a campaign end, as the tree shows for the loss branch
		// of #00.
		GameFileBuilder.decisionBlock(campaign, "Pt. 112", 1, 65535, GameFileBuilder.scenario(2, 130, twoModules, 6, "", "", picture));
		// A 1.10 battle with a one-byte module area and no picture, so only battle 0 yields a
		// scenpics file.
		GameFileBuilder.decisionBlock(campaign, "", 2, 65535, GameFileBuilder.scenario(2, 110, new int[] {0}, 0, "", "", new byte[0]));
		GameFileBuilder.decisionBlock(campaign, "Hold", 65535, 65535, new byte[0]);
		Files.write(folder.resolve("Op. Caen_A.cam"), campaign.build());
	}
	
	@Test
	void scenarioListingWithPictures() throws Exception
	{
		Files.write(folder.resolve("Alpha.btt"), GameFileBuilder.scenario(2, 130, twoModules, 6, "Beach", "Land at dawn", picture, "tag"));
		Files.write(folder.resolve("#3_Assault.btt"), GameFileBuilder.scenario(2, 130, twoModules, 6, "", "", picture));
		String output = run(0);
		
		assertTrue(output.contains("No campaign (.cam) file found"), output);
		assertArrayEquals(picture, Files.readAllBytes(folder.resolve("scenpics/Alpha.bmp")));
		// a battle file whose name starts with its '#' names its picture by the order number alone
		assertArrayEquals(picture, Files.readAllBytes(folder.resolve("scenpics/3.bmp")));
		String listing = read("Scenario_Listing.xml");
		assertTrue(listing.contains("<?xml-stylesheet type=\"text/xsl\" href=\"Listing_Layout.xsl\"?>"));
		assertTrue(listing.contains("<Title>Beach</Title>"));
		assertTrue(listing.contains("<Description>Land at dawn</Description>"));
		assertTrue(listing.contains("<CreatedwithVersion>Battle for Normandy 1.30</CreatedwithVersion>"));
		assertTrue(listing.contains("<FirstModuleRequired>Commonwealth Forces</FirstModuleRequired>"));
		assertTrue(listing.contains("<BattleType>Allied Assault</BattleType>"));
		assertTrue(listing.contains("<Year>1944</Year>"));
		// The 90-minute default length shows as 01:30, and the 1200 by 800 map gives 960000.
		assertTrue(listing.contains("<BattleLength>01:30</BattleLength>"));
		assertTrue(listing.contains("<MapArea>960000</MapArea>"));
		assertTrue(listing.contains("<ModTag>tag</ModTag>"));
		assertTrue(asHtml("Scenario_Listing.xml").contains("<img src=\"scenpics/Alpha.bmp\">"));
	}
	
	@Test
	void campaignUnpackingAndListing() throws Exception
	{
		writeCampaign();
		// a campaign without battles, listed before or after Op. Caen_A, gets none of its battles
		Files.write(folder.resolve("W.cam"), GameFileBuilder.campaign(120, new int[] {0, 0}, 4, "Rest", new byte[0], 0).build());
		String output = run(0);
		
		assertTrue(output.contains("No scenario (.btt) file found"), output);
		assertArrayEquals(picture, Files.readAllBytes(folder.resolve("campaignpics/Op. Caen_A.bmp")));
		File battles = folder.resolve("Op. Caen_A scenarios").toFile();
		String[] files = battles.list();
		Arrays.sort(files);
		// Sorting keeps the check independent of directory order. #02 Hold has no .btt because its
		// embedded scenario is empty, and the battle folder gets its own stylesheet, listing and
		// scenpics.
		assertArrayEquals(new String[] {"Listing_Layout.xsl", "Op. Caen_A #00_Pt. 112.btt", "Op. Caen_A #01_.btt", "Op. Caen_A Campaign_Tree.txt", "Scenario_Listing.xml", "scenpics"}, files);
		// Battle pictures take the campaign file name plus the order number unpadded, unlike the
		// #00 in battle file names.
		assertArrayEquals(picture, Files.readAllBytes(folder.resolve("Op. Caen_A scenarios/scenpics/Op. Caen_A0.bmp")));
		
		String scenarios = read("Op. Caen_A scenarios/Scenario_Listing.xml");
		assertTrue(scenarios.contains("CampaignFileName=\"Op. Caen_A\" CampaignTitle=\"Drive &amp; &lt;Push&gt;\""), scenarios);
		assertTrue(scenarios.contains("<CampaignBattleNumber>[Campaign Battle #01]</CampaignBattleNumber>"));
		// battles without a title of their own take their whole internal name, which for #01 is empty
		assertTrue(scenarios.contains("<FileName>Op. Caen_A #00_Pt. 112</FileName>\n\t<Title>Pt. 112</Title>"), scenarios);
		assertTrue(scenarios.contains("<FileName>Op. Caen_A #01_</FileName>\n\t<Title></Title>"));
		
		String campaigns = read("Campaign_Listing.xml");
		assertTrue(campaigns.contains("<Title>Drive &amp; &lt;Push&gt;</Title>"));
		assertTrue(campaigns.contains("<Battles>\n\t<Battle>#00 Pt. 112</Battle>\n\t<Battle>#01 </Battle></Battles>"), campaigns);
		assertTrue(campaigns.contains("<NumberOfCampaignEnds>3</NumberOfCampaignEnds>"));
		// This counts <Battle> over the whole listing, so an Op. Caen_A battle also listed under W
		// would push the count past two.
		assertEquals(2, campaigns.split("<Battle>").length - 1, campaigns);
		assertTrue(campaigns.contains("<Picture>campaignpics/Op. Caen_A.bmp</Picture>"));
		assertTrue(asHtml("Campaign_Listing.xml").contains("Drive &amp; &lt;Push&gt;"));
	}
	
	@Test
	void campaignTree() throws Exception
	{
		writeCampaign();
		run(0);
		
		String tree = read("Op. Caen_A scenarios/Op. Caen_A Campaign_Tree.txt");
		assertTrue(tree.startsWith("Campaign tree of Drive & <Push> (Op. Caen_A)\nScenarios: 3, campaign ends: 3\n"), tree);
		// Threshold byte 1, victory bytes 4 and 8 and refit bytes 1 to 8 come straight from
		// decisionBlock.
		assertTrue(tree.contains("#00 Pt. 112\n  contains scenario: yes\n  win threshold: Tactical Victory\n"
				+ "  next battle on win: #01\n  next battle on loss: campaign end\n"
				+ "  minimum campaign victory: Draw\n  maximum campaign victory: Total Victory\n"
				+ "  Blue: refit 1, repair vehicle 2, resupply 3, rest 4\n  Red: refit 5, repair vehicle 6, resupply 7, rest 8\n"), tree);
		assertTrue(tree.contains("#01 \n"), tree);
		assertTrue(tree.contains("#02 Hold\n  contains scenario: no\n"), tree);
	}
	
	@Test
	void emptyFolder() throws Exception
	{
		String output = run(0);
		
		assertEquals("No campaign (.cam) file found in this folder.\nNo scenario (.btt) file found in this folder.\n", output.replace("\r", ""));
		assertFalse(folder.resolve("Scenario_Listing.xml").toFile().exists());
	}
	
	@Test
	void scenarioCutShort() throws Exception
	{
		byte[] scenario = GameFileBuilder.scenario(2, 130, twoModules, 6, "Beach", "", picture);
		// the file ends inside the picture, which starts at 62
		Files.write(folder.resolve("Broken.btt"), Arrays.copyOf(scenario, 64));
		
		// The 5-byte picture would end at 67, past the 64 bytes kept, so the program exits with 1
		// and names that field.
		assertTrue(run(1).endsWith("Field of 5 bytes at position 62 exceeds scenario file size\n"));
	}
}
