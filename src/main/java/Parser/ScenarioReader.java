package Parser;

import Data.CMx2_Scenario;

import Output.OutputWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads scenario files one at a time and collects one CMx2_Scenario per file. Most field positions
 * are not fixed: they move with the engine version, the module count and the lengths of the title,
 * description, image and mod tags, so they are recomputed for every file.
 */
public class ScenarioReader
{
	private FileInputStream inFile;
	private FileChannel inChannel;
	private ByteBuffer oneByteBuffer;
	private ByteBuffer twoByteBuffer;
	private ByteBuffer fourByteBuffer;
	private ParameterAnalyser parameterAnalyser;
	
	// Parameter offsets
	// offset 0 to 15 is skipped during parsing
	private final int gameFamilyPosition = 16;
	/**
	 * A single byte holding the version as a whole number; it is compared with 120 and 130 below,
	 * which mark the 1.20 and 1.30 layouts.
	 */
	private final int engineVersionPosition = 18;
	// up to 1.20 only one module could be required
	private final int firstModuleRequired_pre_120_Position = 21;
	/**
	 * This count is two bytes (25 and 26), so the module bytes start at 27.
	 */
	private final int numberOfModulesRequiredPosition = 25;
	private final int firstModuleRequiredPosition = 27;
	private final int secondModuleRequiredPosition = 28;
	private final int thirdModuleRequiredPosition = 29;
	private final int fourthModuleRequiredPosition = 30;
	/**
	 * Base position before any post-1.20 offset; the fields at +4 to +8 are found from it by
	 * initialiseParameters.
	 */
	private final int descSizePositionStart = 35;
	/**
	 * Reset to descSizePositionStart for every file before the offset is added, so a shift from
	 * the previous file never carries over.
	 */
	private int descSizePosition;


	/**
	 * All positions below are only valid while the current file is being read; each is overwritten
	 * for the next one.
	 */
	private int environmentPosition;
	private int battleTypePosition;
	private int daylightPosition;
	private int battleSizePosition;
	private int titleStringSizePosition;
	private int titleStringPosition;
	private int scenDescSizePosition;
	private int scenDescPosition;
	private int imageSizePosition;
	private int imagePosition;
	private int modTagBlockPosition;
	private int dataBlockStartPosition;
	
	private int monthPosition;
	private int yearPosition;
	private int dayPosition;
	private int timeOfDayPosition;
	private int regionPosition;
	private int battleLengthPosition;
	private int weatherPosition;
	private int temperaturePosition;
	private int groundConditionPosition;
	private int earlyIntelPosition;
	private int mapWidthPosition;
	private int mapDepthPosition;
	
	// Variables
	
	private String campaignDirPrefix = "";
	private File scenPicDir;
	/**
	 * A Set, so a scenario equal to one already held is not added again. Nothing in this class
	 * clears it, so every read call adds to the same collection.
	 */
	private Set<CMx2_Scenario> scenarioList = new HashSet<CMx2_Scenario>();
	
	/**
	 * Opens a new stream for each file; readSingleScenario closes it in its finally block. The
	 * picture directory is relative to campaignDirPrefix, which is empty for the working
	 * directory. mkdir creates only the last level; for a campaign the prefix directory already
	 * exists because its files are being listed.
	 */
	private void init_File_Channel_Buffers_ParameterAnalyser(String fileName)
	throws IOException
	{
		File aFile = new File(fileName);
		inFile = new FileInputStream(aFile);
		inChannel = inFile.getChannel();
		oneByteBuffer = ByteBuffer.allocate( 1 );
		twoByteBuffer = ByteBuffer.allocate( 2 );
		fourByteBuffer = ByteBuffer.allocate( 4 );
		parameterAnalyser = new ParameterAnalyser();
		
		scenPicDir = new File(campaignDirPrefix + "scenpics");
		if (!scenPicDir.exists())
		{
			scenPicDir.mkdir();
		}
	}
	
	/**
	 * Must run only after descSizePosition has been shifted by the module offset. Pre-1.20 it
	 * stays 35, giving environment at 39 and title size at 43; with two required modules the
	 * offset is 6, giving 41, environment at 45 and title size at 49.
	 */
	private void initialiseParameters()
	{
		// environment will always be located 4 bytes after the Descriptive Text Field
		environmentPosition		= descSizePosition + 4;
		battleTypePosition		= descSizePosition + 5;
		daylightPosition		= descSizePosition + 6;
		battleSizePosition		= descSizePosition + 7;
		// the next 2 bytes hold size of Title String
		titleStringSizePosition = descSizePosition + 8;
	}
	
	/**
	 * Positions and lengths are longs, so a sum such as position + length cannot overflow an int
	 * before the comparison. Negative values are rejected as well as fields that run past the end
	 * of the file.
	 */
	private void checkFieldWithinFile(long position, long length)
	throws IOException
	{
		if (position < 0 || length < 0 || position + length > inChannel.size())
		{
			throw new IOException("Field of " + length + " bytes at position " + position + " exceeds scenario file size");
		}
	}
	
	/**
	 * The switch has no default: a module count outside 0 to 4 sets no module and leaves the
	 * offset at 4. Fields are read in file order because each position depends on the lengths read
	 * before it.
	 */
	@SuppressWarnings("incomplete-switch")
	private void readSingleScenario(String currentScenarioFile)
	throws IOException
	{
		// The finally block closes the file even when a size check throws; the IOException still
		// reaches the caller.
		try
		{
			init_File_Channel_Buffers_ParameterAnalyser(currentScenarioFile);
			
			
			CMx2_Scenario scenario = new CMx2_Scenario();
			
			byte singleParameter = 0;
			
			int version = 0;
			int family = 0;
			// get CMx2 game-family from its fixed position
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,gameFamilyPosition);
			family = parsingTools.getShortfromByte(singleParameter);
			// get CMx2 engine-version from its fixed position
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,engineVersionPosition);		
			version = parsingTools.getShortfromByte(singleParameter);
			// pass version & set in scenario to analyser for processing
			scenario.setCreatedwithVersion(parameterAnalyser.analyse_and_return_Version(family, version));
			// initialise variable for backdating parameter position
			descSizePosition = descSizePositionStart;
			// set offset and dummy variables
			int offset = 0;
			int optionalModulesRequiredInt = 0;
			// Check for occurrence of new parameters
			if (version >= 120)
			{
				// Parameters post-1.20: so must read 4 more bytes than scenario file header for earlier version
				offset += 4;
				byte[] numberOfModulesRequired = new byte[2];
				byte[] optionalModulesRequired = new byte[2];
				// This parameter must be read to take account of new "Number Of Modules Required" Parameter
				numberOfModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,numberOfModulesRequiredPosition);
				int numberOfModulesRequiredInt = parsingTools.getShortfromByteArray(numberOfModulesRequired,0);
				scenario.setNumberOfModulesRequired(numberOfModulesRequiredInt);
				// Finally: determine which other modules are required
				switch (numberOfModulesRequiredInt)
				{
				// Here 27 and 28 hold a two-byte flag; only the value 1 means the alternative
				// modules at 29 and 30 are present. The offset becomes 6 with the flag, otherwise
				// it stays 4.
				case 0:
					// no mandatory module: determine if optional module(s) are available as alternative
					optionalModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,firstModuleRequiredPosition);
					optionalModulesRequiredInt = parsingTools.getShortfromByteArray(optionalModulesRequired,0);
					if (optionalModulesRequiredInt == 1)
					{
						int firstOptionalModuleRequired = 0;
						int secondOptionalModuleRequired = 0;
						//	determine what first and second optional modules are available
						firstOptionalModuleRequired  = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,thirdModuleRequiredPosition));
						secondOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,fourthModuleRequiredPosition));
						scenario.setOptionalModulesRequired((parameterAnalyser.analyse_and_return_Module_Required(firstOptionalModuleRequired, family)) + " or " + parameterAnalyser.analyse_and_return_Module_Required(secondOptionalModuleRequired, family));
						offset += 2;
					}
					break;
				// One module at 27 (offset 5), then the flag at 28 and 29 and the alternatives at
				// 30 and 31; with the flag the offset becomes 7.
				case 1:	
					// determine what first (surely only mandatory) module is required
					int firstModuleRequired = 0;
					firstModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,firstModuleRequiredPosition));
					scenario.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequired, family));
					offset += 1;
					// determine if optional module(s) are available as alternative
					optionalModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,secondModuleRequiredPosition);
					optionalModulesRequiredInt = parsingTools.getShortfromByteArray(optionalModulesRequired,0);
					if (optionalModulesRequiredInt == 1)
					{
						int firstOptionalModuleRequired = 0;
						int secondOptionalModuleRequired = 0;
						//	determine what first and second optional modules are available
						firstOptionalModuleRequired  = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,fourthModuleRequiredPosition));
						secondOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,fourthModuleRequiredPosition + 1));
						scenario.setOptionalModulesRequired((parameterAnalyser.analyse_and_return_Module_Required(firstOptionalModuleRequired, family)) + " or " + parameterAnalyser.analyse_and_return_Module_Required(secondOptionalModuleRequired, family));
						offset += 2;
					}
					break;
				// Modules at 27 and 28 give an offset of 6.
				case 2:	
					// determine what first module is required
					int firstModuleRequiredOfTwo = 0;
					firstModuleRequiredOfTwo = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,firstModuleRequiredPosition));
					scenario.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfTwo, family));
					// determine what second module is required
					int secondModuleRequired = 0;
					secondModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,secondModuleRequiredPosition));
					scenario.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequired, family));
					offset += 2;
					break;
		    	// Modules at 27, 28 and 29 give an offset of 7.
		    	case 3:	
		    		// determine what first module is required
					int firstModuleRequiredOfThree = 0;
					firstModuleRequiredOfThree = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,firstModuleRequiredPosition));
					scenario.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfThree, family));
					// determine what second module is required
					int secondModuleRequiredOfThree = 0;
					secondModuleRequiredOfThree = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,secondModuleRequiredPosition));
					scenario.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequiredOfThree, family));
					// determine what third module is required
					int thirdModuleRequired = 0;
					thirdModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,thirdModuleRequiredPosition));
					scenario.setThirdModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(thirdModuleRequired, family));
		    		offset += 3;
		    		break;
		    	// Modules at 27 to 30 give the largest offset, 8.
		    	case 4:	
					// determine what first module is required
					int firstModuleRequiredOfFour = 0;
					firstModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,firstModuleRequiredPosition));
					scenario.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfFour, family));
					// determine what second module is required
					int secondModuleRequiredOfFour = 0;
					secondModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,secondModuleRequiredPosition));
					scenario.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequiredOfFour, family));
					// determine what third module is required
					int thirdModuleRequiredOfFour = 0;
					thirdModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,thirdModuleRequiredPosition));
					scenario.setThirdModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(thirdModuleRequiredOfFour, family));
					// determine what fourth module is required
					int fourthModuleRequired = 0;
					fourthModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,fourthModuleRequiredPosition));
					scenario.setFourthModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(fourthModuleRequired, family));
		    		offset += 4;
		    		break;
				}
		    }
		    else // if version < 120
		    {
		    	// Parameters before 1.20: so no "New Parameters" available
		    	// Only parameter Modules Required needs to be read
		    	int firstModuleRequired_pre_120 = 0;
		    	firstModuleRequired_pre_120 = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,firstModuleRequired_pre_120_Position));
		    	// Only the value 1 counts as a required module, and that value itself is passed on
		    	// as the module code. The offset stays 0, so descSizePosition stays 35.
		    	if (firstModuleRequired_pre_120 == 1)
		    	{
		    		scenario.setNumberOfModulesRequired(1);
		    		scenario.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequired_pre_120, family));
		    	}
		    }
			
			// modify position of following parameters in accordance with new parameters found
			descSizePosition += offset;
			initialiseParameters();
			
			// determine environment parameter value and store in scenario
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,environmentPosition);
			scenario.setEnvironment(parameterAnalyser.analyse_and_return_Environment(singleParameter));
			
			// determine battle type parameter value and store in scenario
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,battleTypePosition);
			scenario.setBattleType(parameterAnalyser.analyse_and_return_Battle_Type(singleParameter,family));
			
			// determine daylight parameter value and store in scenario
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,daylightPosition);
			scenario.setDaylight(parameterAnalyser.analyse_and_return_Daylight(singleParameter));
			
			// determine the battlesize parameter value and store in scenario
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,battleSizePosition);
			scenario.setBattleSize(parameterAnalyser.analyse_and_return_Battle_Size(singleParameter));
			
			// determine the size in bytes of variable length Title String
			// number of bytes held in 2 bytes
			byte[] titleStringSize = new byte[2];
			titleStringSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,titleStringSizePosition);
			int titleStringSizeInt = parsingTools.getShortfromByteArray(titleStringSize,0);
			// Decides below whether a campaign file takes its title from its file name.
			boolean titleStringDefined = false;
			// if the scenario title String is not empty (defined) then
			if (titleStringSizeInt > 0 )
			{	
				//read the title String at its position and store title in scenario
				checkFieldWithinFile((long) titleStringSizePosition + 2, titleStringSizeInt);
				byte[] titleStringByteArray = new byte[titleStringSizeInt];
				// Title String defined: therefore following positions exceed pre-determined ones
				titleStringPosition = titleStringSizePosition + 2;
				// With title size at 43 and a 10-byte title, the title fills 45 to 54 and the
				// description size is at 55; an empty title puts it at 45.
				scenDescSizePosition = titleStringPosition + titleStringSizeInt;
				
				titleStringByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel,titleStringPosition,titleStringSizeInt);
				scenario.setTitle(parameterAnalyser.convert_ByteArray_to_String(titleStringByteArray));
				titleStringDefined = true;
			}
			else
			{
				// Title String is empty: scenDescSizePosition as pre-determined
				scenDescSizePosition = titleStringSizePosition + 2;
			}
			// check if current scenario File is part of a campaign with filename hash# in it
			// if so two tasks need to be performed
			if(currentScenarioFile.contains("#"))
			{
				// determine campaign battle number (from "#" up to the "_" after it)
				String battleNumber = currentScenarioFile.substring(currentScenarioFile.indexOf("#"),currentScenarioFile.indexOf("_",currentScenarioFile.indexOf("#")));
				// battleNumber keeps the '#': "sub/#3_Assault.btt" gives "#3", the label
				// "[Campaign Battle #3]" and order number 3. The text after '#' must be a decimal
				// number, otherwise Integer.valueOf throws NumberFormatException.
				scenario.setCampaignBattleNumber("[Campaign Battle " + battleNumber + "]");
				scenario.setCampaignOrderNumber(Integer.valueOf(battleNumber.substring(1)));
				// if no Title is defined use file name after '_' as title
				if (!titleStringDefined)
				{
					// Everything between the '_' after the '#' and the last ".btt": "#3_Pt. 1.btt"
					// gives "Pt. 1".
					scenario.setTitle(currentScenarioFile.substring(currentScenarioFile.indexOf("_",currentScenarioFile.indexOf("#"))+1,currentScenarioFile.lastIndexOf(".btt")));
				}
			}
			// if current scenario File is in (sub-) directory (-> campaign) strip file name from path
			if(currentScenarioFile.contains("/")) 
			{
				// Only '/' is searched for, which matches the separator added by
				// readCampaignScenariosfromSpecifiedDirectory. Files are chosen because their
				// names contain ".btt", so endPos is never negative here: "sub/#3_Assault.btt"
				// gives "#3_Assault".
				int startPos = currentScenarioFile.lastIndexOf("/")+1;
				int endPos = currentScenarioFile.lastIndexOf(".btt");
				scenario.setfileName(currentScenarioFile.substring(startPos, endPos));
			}
			else
			// if current scenario File is NOT in a (sub-) directory -> strip only file extension from file name for scenario Object
			{
				int startPos = 0;
				int endPos = currentScenarioFile.lastIndexOf(".btt");
				scenario.setfileName(currentScenarioFile.substring(startPos, endPos));
			}
			// if file name contains # (= is a campaign battle) the file name of bitmap pic will be different from scenario file name
			if (scenario.getfileName().contains("#"))
			{
				// The character just before the last '#' is dropped and the order number appended:
				// "Op #3_Assault" gives "Op" followed by 3; "#3_Assault" gives just 3. The order
				// number is always set here, because a '#' in the file name is also in the path
				// tested above.
				scenario.setbitmapFileName(scenario.getfileName().substring(0,Math.max(scenario.getfileName().lastIndexOf("#")-1,0)) + scenario.getCampaignOrderNumber());
			}
			else
			{
				scenario.setbitmapFileName(scenario.getfileName());
			}
			
			// determine the size in bytes of variable length Scenario Description String
			// number of bytes held in 2 bytes
			byte[] scenDescStringSize = new byte[2];
			scenDescStringSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,scenDescSizePosition);
			int scenDescStringSizeInt = parsingTools.getShortfromByteArray(scenDescStringSize,0);
			
			// if the scenario description String is not empty (defined) then read it at its position
			// and store description in scenario
			if (scenDescStringSizeInt > 0 )
			{	
				//read the Scenario Description String at its position and store description in scenario
				checkFieldWithinFile((long) scenDescSizePosition + 2, scenDescStringSizeInt);
				byte[] scenDescStringByteArray = new byte[scenDescStringSizeInt];
				// Description String defined: therefore following positions exceed pre-determined ones
				scenDescPosition = scenDescSizePosition + 2;
				// Same pattern as the title: a 20-byte description with its size at 55 fills 57 to
				// 76, and the image size is at 77.
				imageSizePosition = scenDescPosition + scenDescStringSizeInt;
				
				scenDescStringByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel,scenDescPosition,scenDescStringSizeInt);
				scenario.setDescription(parameterAnalyser.convert_ByteArray_to_String(scenDescStringByteArray));
			}
			else
			{
				// Description String is empty: imageSizePosition as pre-determined
				imageSizePosition = scenDescSizePosition + 2;
			}
			
			// determine the size in bytes of embedded picture
			// number of bytes held in 4 bytes
			byte[] imageSize = new byte[4];
			// The image size is four bytes wide, unlike the two-byte string sizes.
			imageSize = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer,inChannel,imageSizePosition);
			int imageSizeInt = parsingTools.getIntfromByteArray(imageSize,0);
			// if the image is not empty: read it as a bitmap byte array and write it to file
			if (imageSizeInt > 0 )
			{	
				// read the image at its position and write it to the picture directory
				checkFieldWithinFile((long) imageSizePosition + 4, imageSizeInt);
				imagePosition = imageSizePosition + 4;
				dataBlockStartPosition = imagePosition + imageSizeInt;
				// The bytes are written unchanged to scenPicDir under the bitmap name, so two
				// scenarios with the same bitmap name write to the same file.
				parsingTools.writebyteArraytoFile(parsingTools.getflexibleByteArrayfromFileChannel(inChannel,imagePosition,imageSizeInt),scenario.getbitmapFileName(),scenPicDir,arrayFileType.BMP);
			}
			else
			{
				// Image is empty: dataBlockStartPosition as pre-determined
				dataBlockStartPosition = imageSizePosition + 4;
			}
			
			// Parameters for version >= 1.30
			// Mod-Tags may be available, thus need to read them if present
			int modTagTotalOffset = 0;
			// The four-byte tag count sits 3 bytes past the data block start. The base offset of 5
			// puts the month just after it: start + 2 + 5 = start + 3 + 4.
			if (version >= 130)
			{
				modTagBlockPosition = dataBlockStartPosition + 3;
				modTagTotalOffset = 5;
				// get number of Mod Tags as int (4 bytes)
				byte[] numberOfModTags = new byte[4];
				numberOfModTags = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer,inChannel,modTagBlockPosition);
				int numberOfModTagsInt = parsingTools.getIntfromByteArray(numberOfModTags,0);
				// if there are some Mod-tags present
				if (numberOfModTagsInt > 0)
				{
					// read every single Mod Tag (each one holds at least its 2-byte size field)
					checkFieldWithinFile((long) modTagBlockPosition + 4, (long) numberOfModTagsInt * 2);
					// Entries for tags whose size is 0 stay null.
					String[] modTagsArray = new String[numberOfModTagsInt];
					// first string position
					int currentModTagSizePosition = modTagBlockPosition + 4;
					for (int currentModTagIndex = 0; currentModTagIndex < numberOfModTagsInt; currentModTagIndex++)
					{
						// determine the size in bytes of current variable length Mod Tag String
						// number of bytes held in 2 bytes
						byte[] currentModTagSize = new byte[2];
						currentModTagSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,currentModTagSizePosition);
						int currentModTagSizeInt = parsingTools.getShortfromByteArray(currentModTagSize,0);
						// as there are mod tags: current tag size should be > 0
						if (currentModTagSizeInt > 0 )
						{	
							//read the current Mod Tag String and add to array
							checkFieldWithinFile((long) currentModTagSizePosition + 2, currentModTagSizeInt);
							byte[] currentModTagByteArray = new byte[currentModTagSizeInt];
							currentModTagByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel,currentModTagSizePosition + 2,currentModTagSizeInt);
							modTagsArray[currentModTagIndex] = parameterAnalyser.convert_ByteArray_to_String(currentModTagByteArray);
							// set position of next mod tag = 2 bytes for size field & length of currentModTag
							currentModTagSizePosition = currentModTagSizePosition + 2 + currentModTagSizeInt;
							modTagTotalOffset =  modTagTotalOffset + 2 + currentModTagSizeInt;
						}
						else
						{
							// Mod Tag String is empty: skip only the size field
							currentModTagSizePosition += 2;
							modTagTotalOffset += 2;
						}
					}
					// now save all identified Mod Tags to the scenario
					scenario.setModTags(modTagsArray);
				}
			}
			
			// determine all other parameters in scenario
			// read position may have changed due to the data block start and mod tags
			monthPosition = dataBlockStartPosition + 2 + modTagTotalOffset;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,monthPosition);
			scenario.setMonth(parameterAnalyser.analyse_and_return_Month(singleParameter));
			
			yearPosition = monthPosition + 1;
			byte[] yearByteArray = new byte[2];
			yearByteArray = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,yearPosition);
			int year = parsingTools.getShortfromByteArray(yearByteArray,0);
			scenario.setYear(parameterAnalyser.analyse_and_return_Year(year));
			
			// The region is decoded with family and version as well as the byte value.
			regionPosition = yearPosition + 2;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,regionPosition);
			scenario.setRegion(parameterAnalyser.analyse_and_return_Region(singleParameter, family, version));
			
			dayPosition = regionPosition + 1;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,dayPosition);
			scenario.setDay(parameterAnalyser.analyse_and_return_Day(singleParameter));
			
			timeOfDayPosition = dayPosition + 1;
			byte[] timeOfDayByteArray = new byte[2];
			timeOfDayByteArray = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,timeOfDayPosition);
			int timeofDayinMinutes = parsingTools.getShortfromByteArray(timeOfDayByteArray,0);
			scenario.setTime(parameterAnalyser.analyse_and_return_TimeofDay_or_BattleLength(timeofDayinMinutes));
			
			battleLengthPosition = timeOfDayPosition + 2;
			// the whole 2-byte battle length field is read
			byte[] battleLengthByteArray = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,battleLengthPosition);
			int battleLengthinMinutes = parsingTools.getShortfromByteArray(battleLengthByteArray,0);
			scenario.setBattleLength(parameterAnalyser.analyse_and_return_TimeofDay_or_BattleLength(battleLengthinMinutes));
			
			// Adds 2 because the battle length field is two bytes wide.
			weatherPosition = battleLengthPosition + 2;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,weatherPosition);
			scenario.setWeather(parameterAnalyser.analyse_and_return_Weather(singleParameter));
			
			temperaturePosition = weatherPosition + 1;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,temperaturePosition);
			scenario.setTemperature(parameterAnalyser.analyse_and_return_Temperature(singleParameter));
			
			groundConditionPosition = temperaturePosition + 1;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,groundConditionPosition);
			scenario.setGroundCondition(parameterAnalyser.analyse_and_return_GroundCondition(singleParameter));
			
			earlyIntelPosition = groundConditionPosition + 1;
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer,inChannel,earlyIntelPosition);
			scenario.setEarlyIntel(parameterAnalyser.analyse_and_return_EarlyIntel(singleParameter));
			
			mapWidthPosition = earlyIntelPosition + 1;
			byte[] mapWidthByteArray = new byte[2];
			mapWidthByteArray = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,mapWidthPosition);
			int mapWidthinMeters = parsingTools.getShortfromByteArray(mapWidthByteArray,0);
			scenario.setMapWidth(String.valueOf(mapWidthinMeters));
			
			mapDepthPosition = mapWidthPosition + 2;
			byte[] mapDepthByteArray = new byte[2];
			mapDepthByteArray = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer,inChannel,mapDepthPosition);
			int mapDepthinMeters = parsingTools.getShortfromByteArray(mapDepthByteArray,0);
			scenario.setMapDepth(String.valueOf(mapDepthinMeters));
			
			scenario.setMapArea();
			
			// all parameters are collected, so provide size modifier of battle
			scenario.setSizeModifier(parameterAnalyser.analyse_and_return_Size_Modifier(scenario.getBattleLength(), scenario.getBattleSize()));
			
			// add newly read CMx2 scenario to scenario List
			scenarioList.add(scenario);
		}
		finally
		{
			// Both are fields, so if opening this file fails they still hold the previous file's
			// already closed objects; closing those again has no effect.
			if (inFile != null)
				inFile.close();
			if (inChannel != null)
				inChannel.close();
		}
	}
	
	
	/**
	 * Names from list() have no directory part and resolve against the working directory. Any name
	 * containing ".btt" is read. Returns true if at least one file matched; the first read failure
	 * ends the loop and propagates.
	 */
	public boolean readScenariosfromCurrentDirectory()
	throws IOException
	{	
		// use the current working directory
		// Read all (enumerate all) files found in this directory
		boolean scenariosRead = false;
		File curDir = new File(System.getProperty("user.dir"));
		
		for (String currentFile : curDir.list())
		{
   		 	if (currentFile.contains(".btt"))
   		 	{
   		 		readSingleScenario(currentFile);
   		 		scenariosRead = true;
   		 	}
		}
		return scenariosRead;
	}
	
	
	/**
	 * Writes every scenario collected so far in non-campaign mode, with an empty campaign file
	 * name and title.
	 */
	public void writeOutputtoCurrentDirectory()
	throws IOException
	{	
		OutputWriter outputWriter = new OutputWriter();
		outputWriter.writeScenarioXMLOutput(scenarioList,false,campaignDirPrefix,"","");
	}
	
	
	/**
	 * The prefix with "/" is used both to list the files and to build their paths, so the file
	 * name can be cut after the last '/'. The picture directory is created inside subdir.
	 */
	public boolean readCampaignScenariosfromSpecifiedDirectory(String subdir)
	throws IOException
	{	
		// Read all (enumerate all) files found in the specified sub-directory
		boolean scenariosRead = false;
		
		// set campaign directory prefix for usage in scenario file paths
		campaignDirPrefix = subdir + "/";
		
		File curDir = new File(campaignDirPrefix);
		for (String currentFile : curDir.list())
		{
   		 	if (currentFile.contains(".btt"))
   		 	{
   		 		readSingleScenario(campaignDirPrefix + currentFile);
   		 		scenariosRead = true;
   		 	}
		}
		return scenariosRead;
	}
	
	
	/**
	 * Returns the reader's own set, the same one passed to the writer.
	 */
	public Set<CMx2_Scenario> writeOutputtoCampaignDirectory(String campaignFileName,String campaignTitle)
	throws IOException
	{	
		OutputWriter outputWriter = new OutputWriter();
		outputWriter.writeScenarioXMLOutput(scenarioList,true,campaignDirPrefix,campaignFileName,campaignTitle);
		return scenarioList;
	}
	
	/**
	 * Field initialisers run during construction wherever they are declared, so this exists before
	 * any read.
	 */
	private ParsingUtilities parsingTools = new ParsingUtilities();
}
