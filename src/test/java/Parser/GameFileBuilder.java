package Parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds scenario (.btt) and campaign (.cam) files byte by byte after the readers' layout.
 */
class GameFileBuilder
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	GameFileBuilder bytes(int... values)
	{
		for (int value : values)
			out.write(value);
		return this;
	}
	
	GameFileBuilder le16(int value)
	{
		return bytes(value, value >> 8);
	}
	
	GameFileBuilder le32(int value)
	{
		return bytes(value, value >> 8, value >> 16, value >> 24);
	}
	
	GameFileBuilder block(byte[] block)
	{
		out.writeBytes(block);
		return this;
	}
	
	/** Two-byte size, then one byte a character. */
	GameFileBuilder string(String text)
	{
		return le16(text.length()).block(text.getBytes(StandardCharsets.ISO_8859_1));
	}
	
	/** Four-byte size, then the bytes. */
	GameFileBuilder sized(byte[] block)
	{
		return le32(block.length).block(block);
	}
	
	GameFileBuilder padTo(int position)
	{
		while (out.size() < position)
			out.write(0);
		return this;
	}
	
	/** Two bytes before 1.30; from 1.30 on the tag count three bytes in, then each tag. */
	GameFileBuilder modTags(int version, String... tags)
	{
		if (version < 130)
			return bytes(0, 0);
		bytes(0, 0, 0).le32(tags.length);
		for (String tag : tags)
			string(tag);
		return this;
	}
	
	byte[] build()
	{
		return out.toByteArray();
	}
	
	/**
	 * Family at 16, version at 18 and the module area at 21 (before 1.20) or 25 (1.20 and up);
	 * offset is the shift the module area gives to every field after it.
	 */
	static GameFileBuilder header(int family, int version, int[] moduleArea, int offset, int fieldsStart)
	{
		return new GameFileBuilder().padTo(16).bytes(family, 0, version).padTo(version >= 120 ? 25 : 21).bytes(moduleArea).padTo(35 + offset + fieldsStart);
	}
	
	/**
	 * A Medium assault by the first side in a village by day, on 6 June 1944 at 06:30, 01:30
	 * long, on a map 1200 by 800 metres.
	 */
	static byte[] scenario(int family, int version, int[] moduleArea, int offset, String title, String description, byte[] image, String... tags)
	{
		return scenario(family, version, moduleArea, offset, 90, title, description, image, tags);
	}
	
	/** The same scenario, battleLength minutes long. */
	static byte[] scenario(int family, int version, int[] moduleArea, int offset, int battleLength, String title, String description, byte[] image, String... tags)
	{
		return header(family, version, moduleArea, offset, 4).bytes(2, 2, 0, 2).string(title).string(description).sized(image)
				.modTags(version, tags).bytes(6).le16(1944).bytes(0, 6).le16(390).le16(battleLength).bytes(2, 3, 1, 0).le16(1200).le16(800).build();
	}
	
	/**
	 * One decision block: name, win threshold, next battle on win and on loss, minimum and maximum
	 * victory, Blue and Red refit, repair vehicle, resupply, rest, then the embedded scenario.
	 */
	static GameFileBuilder decisionBlock(GameFileBuilder campaign, String name, int nextWin, int nextLose, byte[] scenario)
	{
		return campaign.string(name).bytes(1).le16(nextWin).le16(nextLose).bytes(4, 8, 1, 2, 3, 4, 5, 6, 7, 8).sized(scenario);
	}
	
	/**
	 * Title, description and picture, a core unit block of 10 bytes 21 bytes after the picture
	 * (and after the mod tag block from 1.30 on), then the scenario count; the decision blocks
	 * follow.
	 */
	static GameFileBuilder campaign(int version, int[] moduleArea, int offset, String title, byte[] image, int scenarioCount, String... tags)
	{
		GameFileBuilder campaign = header(2, version, moduleArea, offset, 8).string(title).string("A campaign").sized(image).modTags(version, tags);
		return campaign.padTo(campaign.out.size() + 19).sized(new byte[10]).le32(scenarioCount);
	}
}
