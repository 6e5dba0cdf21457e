package Parser;

import Data.CMx2_Campaign;
import Data.CMx2_CampaignDecisionBlock;
import Data.CMx2_Scenario;

import Output.CampaignTreeWriter;
import Output.OutputWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class initiates the parsing process for all *.cam files within the current 
 * working directory. It contains a campaign list and initiates writing output into 
 * the current directory. It uses a ScenarioReader instance to divide
 * output in a campaign parent directory and a subfolder for the battles of each campaign. 
 */
public class CampaignReader {

	// The fixed offsets come first. The rest are instance fields updated
	// for each campaign read during parsing.

	/**
	 * gameFamilyPosition defines the offset of the game family byte 
	 * within campaign files.
	 */
	private final int gameFamilyPosition = 16;
	
	/**
	 * engineVersionPosition defines the offset of the engine version byte.
	 * It is used to decide how to parse older vs. newer campaign files. 
	 */
	private final int engineVersionPosition = 18;
	
	/**
	 * descSizePosition is the base offset of the title string size, before
	 * the offset caused by the module requirements is added.
	 */
	private final int descSizePosition = 35;  
	
	/**
	 * firstModuleRequired_pre_120_Position defines the offset
	 * of the only required module in pre-1.20 campaigns.
	 */
	private final int firstModuleRequired_pre_120_Position = 21;

	/**
	 * numberOfModulesRequiredPosition defines the offset of the number
	 * of modules required in 1.20+ campaigns. 
	 */
	private final int numberOfModulesRequiredPosition = 25;

	/**
	 * firstModuleRequiredPosition defines the offset of the first required
	 * module. If no module is required, the optional requirement flag
	 * is read here instead.
	 */
	private final int firstModuleRequiredPosition = 27;

	/**
	 * secondModuleRequiredPosition defines the offset of the second required
	 * module. If one module is required, the optional requirement flag
	 * is read here instead.
	 */
	private final int secondModuleRequiredPosition = 28;

	/**
	 * thirdModuleRequiredPosition defines the offset of the third required
	 * module. If no module is required, the first optional module
	 * is read here instead.
	 */
	private final int thirdModuleRequiredPosition = 29;

	/**
	 * fourthModuleRequiredPosition defines the offset of the fourth required
	 * module. If no module is required, the second optional module is read
	 * here; if one module is required, the first optional module is read here.
	 */
	private final int fourthModuleRequiredPosition = 30;
	
	// From this point forward, the offsets depend on the contents of
	// each campaign file and are updated while parsing.
	
	/**
	 * titleStringSizePosition defines where the size of the title can be found.
	 */
	private int titleStringSizePosition;
	
	/**
	 * titleStringPosition defines where the actual title can be found,
	 * derived from the title size position.
	 */
	private int titleStringPosition;
	
	/**
	 * campaignDescSizePosition defines where the size of the campaign
	 * description can be found.
	 */
	private int campaignDescSizePosition;
	
	/**
	 * campaignDescPosition defines where the actual campaign description can 
	 * be found, derived from the campaign description size position. 
	 */
	private int campaignDescPosition;
	
	/**
	 * imageSizePosition defines where the four byte size of the campaign
	 * picture can be found.
	 */
	private int imageSizePosition;
	
	/**
	 * imagePosition defines the location of the campaign picture, directly
	 * after its four byte size.
	 */
	private int imagePosition;
	
	/**
	 * modTagBlockPosition defines the location of the mod tag block
	 * of 1.30+ engine versions.
	 */
	private int modTagBlockPosition;
	
	/**
	 * coreUnitBlockSizePosition defines the offset of the four bytes which
	 * give the size of the core unit block. The block itself is skipped.
	 */
	private int coreUnitBlockSizePosition;
	
	/**
	 * numberOfScenariosinCampaignPosition defines where the number of 
	 * scenarios can be found, directly after the core unit block.
	 */
	private int numberOfScenariosinCampaignPosition;
	
	/**
	 * decisionBlockPosition defines the start of the current decision block.
	 * One decision block is read per scenario.
	 */
	private int decisionBlockPosition;
	
	/**
	 * internalBattleNamePosition defines where the internal battle name
	 * of the current decision block can be found.
	 */
	private int internalBattleNamePosition;
	
	/**
	 * winThresholdPosition defines where the win threshold of the current
	 * decision block can be found.
	 */
	private int winThresholdPosition;
	
	/**
	 * nextBattleWinPosition defines where the number of the scenario following
	 * a won scenario can be found.
	 */
	private int nextBattleWinPosition;
	
	/**
	 * nextBattleLosePosition defines where the number of the scenario following
	 * a lost scenario can be found.
	 */
	private int nextBattleLosePosition;
	
	/**
	 * minimumRequiredCampaignVictoryPosition defines where the minimum required
	 * campaign victory level can be found.
	 */
	private int minimumRequiredCampaignVictoryPosition;
	
	/**
	 * maximumAllowedCampaignVictoryPosition defines where the maximum allowed
	 * campaign victory level can be found.
	 */
	private int maximumAllowedCampaignVictoryPosition;
	
	/**
	 * blueRefitPosition defines where the Blue refit byte can be found.
	 */
	private int blueRefitPosition;

	/**
	 * blueRepairVehiclePosition defines where the Blue repair vehicle byte can be found.
	 */
	private int blueRepairVehiclePosition;

	/**
	 * blueResupplyPosition defines where the Blue resupply byte can be found.
	 */
	private int blueResupplyPosition;

	/**
	 * blueRestPosition defines where the Blue rest byte can be found.
	 */
	private int blueRestPosition;

	/**
	 * redRefitPosition defines where the Red refit byte can be found.
	 */
	private int redRefitPosition;

	/**
	 * redRepairVehiclePosition defines where the Red repair vehicle byte can be found.
	 */
	private int redRepairVehiclePosition;

	/**
	 * redResupplyPosition defines where the Red resupply byte can be found.
	 */
	private int redResupplyPosition;

	/**
	 * redRestPosition defines where the Red rest byte can be found.
	 */
	private int redRestPosition;
	
	/**
	 * scenarioSizePosition defines where the four byte size of the embedded
	 * scenario can be found.
	 */
	private int scenarioSizePosition;

	/**
	 * scenarioPosition defines where the embedded scenario can be found,
	 * directly after its four byte size.
	 */
	private int scenarioPosition;

	/**
	 * imageToModTagOffset defines the offset from the end of the campaign
	 * picture to the 1.30+ mod tag block. 
	 */
	private static int imageToModTagOffset = 3;
	
	/**
	 * imageToCoreUnitOffset defines the offset from the end of the campaign
	 * picture to the core unit block size. In 1.30+ it is shifted by the
	 * mod tag block.
	 */
	private static int imageToCoreUnitOffset = 21;     
	
	/**
	 * inFile is the input stream of the campaign file currently read. 
	 */
	private FileInputStream inFile = null;
	
	/**
	 * inChannel is the channel of the campaign file currently read. 
	 */
	private FileChannel inChannel = null;

	/**
	 * oneByteBuffer is allocated for all 1-byte parameter reads.
	 */
	private ByteBuffer oneByteBuffer;
	
	/**
	 * twoByteBuffer is allocated for all 2-byte parameter reads.			 
	 */
	private ByteBuffer twoByteBuffer;
	
	/**
	 * fourByteBuffer is allocated for all 4-byte parameter reads.			 
	 */
	private ByteBuffer fourByteBuffer;
	
	/**
	 * scenarioDirName is the directory name where the scenarios of the
	 * current campaign are written.
	 */
	private String scenarioDirName;

	/**
	 * parameterAnalyser converts raw parameters into readable values.
	 */
	private ParameterAnalyser parameterAnalyser;
	
	/**
	 * campaignPicDir is the directory for writing campaign .bmp pictures.
	 */
	private File campaignPicDir;
	
	/**
	 * campaignScenariosDir is the directory for the scenarios of the current campaign.
	 */
	private File campaignScenariosDir;
	
	/**
	 * campaignList is a Set<CMx2_Campaign> of campaigns read from the 
	 * current working directory.
	 */
	private Set<CMx2_Campaign> campaignList = new HashSet<CMx2_Campaign>();
	
	/**
	 * scenarioList is a Set<CMx2_Scenario> of scenarios read from the 
	 * scenario directory of the current campaign.  
	 */
	private Set<CMx2_Scenario> scenarioList = new HashSet<CMx2_Scenario>();
	
	/**
	 * init_File_Channel_Buffers_ParameterAnalyser initializes input file and
	 * input channel instances using a campaign file name as a String. 
	 * It initializes ByteBuffer instances to read one, two or four bytes,
	 * the parameter analyser and the campaign picture directory.
	 */
	private void init_File_Channel_Buffers_ParameterAnalyser(String fileName) throws IOException {

        // These are reset before opening. If opening the next file throws, the finally block then
        // sees null and does not close the previous campaign's streams a second time.
        inFile = null;
        inChannel = null;
         
        File aFile = new File(fileName);
        inFile = new FileInputStream (aFile);
        inChannel = inFile.getChannel();
        
        oneByteBuffer = ByteBuffer.allocate(1);
        twoByteBuffer = ByteBuffer.allocate(2);
        fourByteBuffer = ByteBuffer.allocate(4);
        
        parameterAnalyser = new ParameterAnalyser();
        
        // The picture directory is relative to the working directory and is shared by all
        // campaigns. Each .bmp file is named after its campaign file.
        this.campaignPicDir = new File("campaignpics"); 
        if (!campaignPicDir.exists())
        	campaignPicDir.mkdir();

	}

	
	/**
	 * readSingleCampaign reads a single campaign file into a CMx2_Campaign
	 * representation, extracts its picture and scenarios, reads the scenarios
	 * back, writes the campaign tree output and adds the campaign to campaignList.
	 * 
	 * @param currentCampaignFile
	 * @throws IOException
	 */
	private void readSingleCampaign(String currentCampaignFile) throws IOException {

		try {

        this.init_File_Channel_Buffers_ParameterAnalyser(currentCampaignFile);
		
		CMx2_Campaign campaign= new CMx2_Campaign();
		
		// game family and engine version
		byte singleParameter = 0;
		int version = 0;
		int family = 0;
			// The family and version are read first because the version decides the module layout
			// (below 1.20) and whether a mod tag block exists (1.30 and up). For example, version
			// 125 uses the 1.20 layout without mod tags.
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, gameFamilyPosition);
			family = parsingTools.getShortfromByte(singleParameter);
			singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, engineVersionPosition);
			version = parsingTools.getShortfromByte(singleParameter);
		campaign.setCreatedwithVersion(parameterAnalyser.analyse_and_return_Version(family, version)); 
			
		// module requirements; offset accumulates the bytes they take up
		int optionalModulesRequiredInt = 0;
	    
    	// The title size sits at 35 plus this offset. It starts at 8, and 1.20+ files add 4 for
    	// the module count and flag area, plus one byte per required or optional module. For
    	// example, a 1.20 file with two required modules gives 8 + 4 + 2 = 14, so the title size
    	// is at 49. A pre-1.20 file always uses 8, so the title size is at 43.
    	int offset = 8; 
    	if (version >= 120) {
			offset +=4;

			byte[] numberOfModulesRequired = new byte[2];
			byte[] optionalModulesRequired = new byte[2];
			numberOfModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, numberOfModulesRequiredPosition);
    		int numberOfModulesRequiredInt = parsingTools.getShortfromByteArray(numberOfModulesRequired, 0); 
    		campaign.setNumberOfModulesRequired(numberOfModulesRequiredInt);

    		// Module bytes are fixed offsets from 27 on, so the optional flag moves with the
    		// count. With no module the flag is at 27 and the options at 29 and 30. With one
    		// module the flag is at 28 and the options at 30 and 31. A count outside 0 to 4
    		// matches no case and adds nothing to the offset.
    		switch(numberOfModulesRequiredInt) { 

    		case 0: 
    			// are there optional choices?
				optionalModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, firstModuleRequiredPosition); 
    			optionalModulesRequiredInt = parsingTools.getShortfromByteArray(optionalModulesRequired, 0); 
    			
    			// Only a flag of exactly 1 reads two optional modules and adds their 2 bytes. Any
    			// other value adds nothing and leaves the optional requirement unset.
    			if (optionalModulesRequiredInt == 1){
    				int firstOptionalModuleRequired = 0, 
    						secondOptionalModuleRequired = 0;
    				firstOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, thirdModuleRequiredPosition));
    				secondOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, fourthModuleRequiredPosition));
    				campaign.setOptionalModulesRequired(
    						parameterAnalyser.analyse_and_return_Module_Required(firstOptionalModuleRequired, family)
    						+ " or " 
    						+ parameterAnalyser.analyse_and_return_Module_Required(secondOptionalModuleRequired, family));
    				
    				offset +=2;
    			}
    			break;

    		case 1: 
				int firstModuleRequired = 0;
					firstModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, firstModuleRequiredPosition));
	    		campaign.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequired, family));
				offset++;

    			// are there optional choices?
    			optionalModulesRequired = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, secondModuleRequiredPosition); 
				optionalModulesRequiredInt = parsingTools.getShortfromByteArray(optionalModulesRequired, 0); 

    			if (optionalModulesRequiredInt == 1){
    				int firstOptionalModuleRequired = 0, 
    						secondOptionalModuleRequired = 0;
    				firstOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, fourthModuleRequiredPosition));
    				secondOptionalModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, fourthModuleRequiredPosition + 1));
    				campaign.setOptionalModulesRequired(
    						parameterAnalyser.analyse_and_return_Module_Required(firstOptionalModuleRequired, family)
    						+ " or " 
    						+ parameterAnalyser.analyse_and_return_Module_Required(secondOptionalModuleRequired, family));	
    				
    				offset +=2;
    			}
    			break;
    		case 2: 
				int firstModuleRequiredOfTwo = 0;
				firstModuleRequiredOfTwo = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, firstModuleRequiredPosition));
	    		campaign.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfTwo, family));
	    		int secondModuleRequired = 0;
				secondModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, secondModuleRequiredPosition));
	    		campaign.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequired, family));
	    		offset +=2;
        		break;

    		case 3: 
				int firstModuleRequiredOfThree = 0;
				firstModuleRequiredOfThree = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, firstModuleRequiredPosition));
	    		campaign.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfThree, family));
	    		int secondModuleRequiredOfThree = 0;
				secondModuleRequiredOfThree = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, secondModuleRequiredPosition));
	    		campaign.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequiredOfThree, family));
	    		int thirdModuleRequired = 0;
				thirdModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, thirdModuleRequiredPosition));
	    		campaign.setThirdModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(thirdModuleRequired, family));
	    		offset +=3;
	
    			break;

    		case 4: 
				int firstModuleRequiredOfFour = 0;
				firstModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, firstModuleRequiredPosition));
	    		campaign.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequiredOfFour, family));
	    		int secondModuleRequiredOfFour = 0;
				secondModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, secondModuleRequiredPosition));
	    		campaign.setSecondModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(secondModuleRequiredOfFour, family));
	    		int thirdModuleRequiredOfFour = 0;
				thirdModuleRequiredOfFour = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, thirdModuleRequiredPosition));
	    		campaign.setThirdModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(thirdModuleRequiredOfFour, family));
	    		int fourthModuleRequired = 0;
				fourthModuleRequired = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, fourthModuleRequiredPosition));
	    		campaign.setFourthModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(fourthModuleRequired, family));
	    		offset +=4;
    		}

		} else { // older versions only support one required module
			int firstModuleRequired_pre_120 = 0;
			firstModuleRequired_pre_120 = parsingTools.getShortfromByte(parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, firstModuleRequired_pre_120_Position));
			// Before 1.20 a single byte at 21 holds the requirement, and only the value 1 marks
			// one required module.
			if (firstModuleRequired_pre_120 == 1){
    		campaign.setNumberOfModulesRequired(1);
    		campaign.setFirstModuleRequired(parameterAnalyser.analyse_and_return_Module_Required(firstModuleRequired_pre_120, family));
    		}
		}

		// the title string, preceded by its two byte size
			titleStringSizePosition = descSizePosition + offset;
    		
		byte[] titleStringSize = new byte[2];
		titleStringSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, titleStringSizePosition);
		int titleStringSizeInt = parsingTools.getShortfromByteArray(titleStringSize, 0);
		if (titleStringSizeInt > 0){
		byte[] titleStringByteArray = new byte[titleStringSizeInt];
			// The title follows its two byte size, and the description size follows the title. For
			// example, a size at 43 with length 10 puts the title at 45 to 54 and the description
			// size at 55.
			titleStringPosition = 2 + titleStringSizePosition;
			campaignDescSizePosition = titleStringPosition + titleStringSizeInt;
			
		titleStringByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, titleStringPosition, titleStringSizeInt); 
		campaign.setTitle(parameterAnalyser.convert_ByteArray_to_String(titleStringByteArray));

		} else {
			// A non-positive size leaves the title unset, and the description size directly
			// follows the two size bytes.
			campaignDescSizePosition = 2 + titleStringSizePosition; 
		}
				// the file name without the .cam extension
				int startPos = 0;
				// Everything from the last ".cam" on is cut. "Foo.cam" gives "Foo", and a name
				// like "Foo.cam.bak" also gives "Foo".
				int endPos = currentCampaignFile.lastIndexOf(".cam");
				campaign.setfileName(currentCampaignFile.substring(startPos,endPos));

				// The scenario directory is named after the campaign file, relative to the working
				// directory. An existing directory is reused as is.
				scenarioDirName = campaign.getfileName() + " scenarios";
				campaignScenariosDir = new File(scenarioDirName);
		        if (!campaignScenariosDir.exists())
		        	campaignScenariosDir.mkdir();
		        
		// the campaign description string, preceded by its two byte size
				byte[] campaignDescStringSize = new byte[2]; 
				campaignDescStringSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, campaignDescSizePosition);
				int campaignDescStringSizeInt = parsingTools.getShortfromByteArray(campaignDescStringSize, 0);
				
				if (campaignDescStringSizeInt > 0){
				byte[] campaignDescStringByteArray = new byte[campaignDescStringSizeInt];
				campaignDescPosition = campaignDescSizePosition + 2;
				imageSizePosition = campaignDescPosition + campaignDescStringSizeInt; 
		
				campaignDescStringByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, campaignDescPosition, campaignDescStringSizeInt); 
				campaign.setDescription(parameterAnalyser.convert_ByteArray_to_String(campaignDescStringByteArray));
		
				} else {
					// With an empty description, the picture size directly follows the
					// description's two size bytes, and the description stays unset.
					imageSizePosition = campaignDescSizePosition + 2;
				}
		// the campaign picture, preceded by its four byte size
		byte[] imageSize = new byte[4];
		imageSize = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer, inChannel, imageSizePosition);
		int imageSizeInt = parsingTools.getIntfromByteArray(imageSize, 0);
		
		if (imageSizeInt > 0){
		byte[] bitmapImageArray = new byte[imageSizeInt];
		 imagePosition = imageSizePosition + 4;
		 // The core unit size follows the picture at a fixed distance of 21. For example, a size
		 // field at 100 with a 5000 byte picture puts the picture at 104 and the core unit size at
		 // 5125, before any mod tag shift.
		 coreUnitBlockSizePosition = imagePosition + imageSizeInt + imageToCoreUnitOffset;
		 
		bitmapImageArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, imagePosition, imageSizeInt);

		// write the .bmp file
		parsingTools.writebyteArraytoFile(bitmapImageArray, campaign.getfileName(), campaignPicDir, arrayFileType.BMP);
				} else {
					// With no picture, no .bmp file is written, and the same distance of 21 is
					// counted from the end of the size field.
					coreUnitBlockSizePosition = imageSizePosition + 4 + imageToCoreUnitOffset;
				}

		// the mod tag block of 1.30+ versions; its length shifts the core unit block
		int modTagTotalOffset = 0; 
		if (version >= 130) {
		// The mod tag block starts 3 bytes after the end of the picture, and the pre-1.30 core
		// unit size position is 21 bytes after it. Both are measured from imageSizePosition + 4 +
		// imageSizeInt, so they stay consistent whether or not a picture is present.
		modTagBlockPosition = imageSizePosition + 4 + imageSizeInt + imageToModTagOffset;
		
		// The base of 5 covers the four byte tag count plus one more byte. Each tag then adds its
		// two byte size and its length. For example, tags of length 3 and 0 give 5 + 5 + 2 = 12.
		modTagTotalOffset = 5;

		byte[] numberOfModTags = new byte[4];
		numberOfModTags = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer, inChannel, modTagBlockPosition);
		int numberOfModTagsInt = parsingTools.getIntfromByteArray(numberOfModTags, 0);
		// With a non-positive count, no tag is read and only the base of 5 shifts the core unit
		// block.
		if (numberOfModTagsInt > 0) {
			String[] modTagsArray = new String[numberOfModTagsInt];
			int currentModTagSizePosition = modTagBlockPosition + 4;
			for (int currentModTagIndex = 0; currentModTagIndex < numberOfModTagsInt; currentModTagIndex++){
			byte[] currentModTagSize = new byte[2];
			currentModTagSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, currentModTagSizePosition);
			int currentModTagSizeInt = parsingTools.getShortfromByteArray(currentModTagSize, 0);
			
			if (currentModTagSizeInt > 0) { 
				byte[] currentModTagByteArray = new byte[currentModTagSizeInt];
				currentModTagByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, 2 + currentModTagSizePosition, currentModTagSizeInt);
				modTagsArray[currentModTagIndex] = parameterAnalyser.convert_ByteArray_to_String(currentModTagByteArray);
				currentModTagSizePosition = currentModTagSizePosition + 2 + currentModTagSizeInt;
				modTagTotalOffset = modTagTotalOffset + 2 + currentModTagSizeInt;
			} else {
				// An empty tag leaves its array slot null but still advances past its two size
				// bytes.
				currentModTagSizePosition += 2;
				modTagTotalOffset += 2;
				}

			}
		}
    }
       
	 // Before 1.30 this adds 0. From 1.30 on, the core unit size moves past the whole mod tag
	 // block.
	 coreUnitBlockSizePosition += modTagTotalOffset;
       	
		// the core unit block size; the block itself is skipped
		byte[] coreUnitBlockSize = new byte[4];
		coreUnitBlockSize = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer, inChannel, coreUnitBlockSizePosition); 
		int coreUnitBlockSizeInt = parsingTools.getIntfromByteArray(coreUnitBlockSize, 0);

		// the number of scenarios in the campaign
		numberOfScenariosinCampaignPosition = coreUnitBlockSizePosition + 4 + coreUnitBlockSizeInt;
		// The scenario count directly follows the skipped core unit block. For example, a size
		// field at 5125 holding 2000 puts the count at 5125 + 4 + 2000 = 7129.
		byte[] numberOfScenariosinCampaign = new byte[4];
		numberOfScenariosinCampaign = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer, inChannel, numberOfScenariosinCampaignPosition);
		int numberOfScenariosinCampaignInt = parsingTools.getIntfromByteArray(numberOfScenariosinCampaign, 0);
		campaign.setNumberOfScenarios(numberOfScenariosinCampaignInt);

		// one decision block per scenario
		decisionBlockPosition = numberOfScenariosinCampaignPosition + 4;
			
			int number_of_Campaign_Ends = 0;
		    // The loop runs once per declared scenario. A count of 0 or less reads no decision
		    // blocks, and no scenario files are written.
		    for (int currentScenarioNumber = 0; currentScenarioNumber < campaign.getNumberOfScenarios(); currentScenarioNumber++){	
		    CMx2_CampaignDecisionBlock currentDecisionBlock = new CMx2_CampaignDecisionBlock();
	
		byte[] internalBattleNameSize = new byte[2];
		// The decision block layout is: a two byte name size and the name, then 1 byte win
		// threshold, 2 bytes next battle on win, 2 bytes next battle on loss, 1 byte minimum
		// victory, 1 byte maximum victory, 4 Blue bytes, 4 Red bytes, a four byte scenario size,
		// and the scenario. That is 2 + name + 19 + scenario bytes. For example, a 6 byte name and
		// a 30000 byte scenario span 30027 bytes.
		internalBattleNameSize = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, decisionBlockPosition);
		int internalBattleNameSizeInt = parsingTools.getShortfromByteArray(internalBattleNameSize, 0);
		
		if (internalBattleNameSizeInt > 0){
			byte[] internalBattleNameStringByteArray = new byte[internalBattleNameSizeInt];
			internalBattleNamePosition = decisionBlockPosition + 2;
			winThresholdPosition = internalBattleNamePosition + internalBattleNameSizeInt;
			
			internalBattleNameStringByteArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, internalBattleNamePosition, internalBattleNameSizeInt); 
			currentDecisionBlock.setinternalBattleName(parameterAnalyser.convert_ByteArray_to_String(internalBattleNameStringByteArray));
		currentDecisionBlock.setInternalBattleNameDefined(true);
		
		} else {
			winThresholdPosition = decisionBlockPosition + 2;
			} 

		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, winThresholdPosition);
		currentDecisionBlock.setwinThreshold(parameterAnalyser.analyse_and_return_WinThreshold(singleParameter));
	
		nextBattleWinPosition = winThresholdPosition + 1;
		byte[] nextBattleWin = new byte[2];
		nextBattleWin = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, nextBattleWinPosition);
		int nextBattlewinInt = parsingTools.getShortfromByteArray(nextBattleWin, 0);
		currentDecisionBlock.setnextBattleWin(nextBattlewinInt);
	
		nextBattleLosePosition = nextBattleWinPosition + 2;
		byte[] nextBattleLose = new byte[2];
		nextBattleLose = parsingTools.gettwoByteArrayfromFileChannel(twoByteBuffer, inChannel, nextBattleLosePosition);
		int nextBattleLoseInt = parsingTools.getShortfromByteArray(nextBattleLose, 0);
		currentDecisionBlock.setnextBattleLose(nextBattleLoseInt);
		// test for campaign end
		if ((nextBattlewinInt == 65535) || (nextBattleLoseInt == 65535)) number_of_Campaign_Ends++;
	
		minimumRequiredCampaignVictoryPosition = nextBattleLosePosition + 2;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, minimumRequiredCampaignVictoryPosition);
		currentDecisionBlock.setminimumRequiredCampaignVictory(parameterAnalyser.analyse_and_return_VictoryLevel(singleParameter));
			
		maximumAllowedCampaignVictoryPosition = minimumRequiredCampaignVictoryPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, maximumAllowedCampaignVictoryPosition);
		currentDecisionBlock.setmaximumAllowedCampaignVictory(parameterAnalyser.analyse_and_return_VictoryLevel(singleParameter));
	
		blueRefitPosition = maximumAllowedCampaignVictoryPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, blueRefitPosition);
		currentDecisionBlock.setblueRefit(parsingTools.getShortfromByte(singleParameter));
	
		blueRepairVehiclePosition = blueRefitPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, blueRepairVehiclePosition);
		currentDecisionBlock.setblueRepairVehicle(parsingTools.getShortfromByte(singleParameter));
	
		blueResupplyPosition = blueRepairVehiclePosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, blueResupplyPosition);
		currentDecisionBlock.setblueResupply(parsingTools.getShortfromByte(singleParameter));
	
		blueRestPosition = blueResupplyPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, blueRestPosition);
		currentDecisionBlock.setblueRest(parsingTools.getShortfromByte(singleParameter));
	
		redRefitPosition = blueRestPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, redRefitPosition);
		currentDecisionBlock.setredRefit(parsingTools.getShortfromByte(singleParameter));
	
		redRepairVehiclePosition = redRefitPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, redRepairVehiclePosition);
		currentDecisionBlock.setredRepairVehicle(parsingTools.getShortfromByte(singleParameter));
		
		redResupplyPosition = redRepairVehiclePosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, redResupplyPosition);
		currentDecisionBlock.setredResupply(parsingTools.getShortfromByte(singleParameter));
	
		redRestPosition = redResupplyPosition + 1;
		singleParameter = parsingTools.getSingleParameterfromFileChannel(oneByteBuffer, inChannel, redRestPosition);
		currentDecisionBlock.setredRest(parsingTools.getShortfromByte(singleParameter));
	
		scenarioSizePosition = redRestPosition + 1;
		byte[] scenarioSize = new byte[4];
		scenarioSize = parsingTools.getfourByteArrayfromFileChannel(fourByteBuffer, inChannel, scenarioSizePosition);
		int scenarioSizeInt = parsingTools.getIntfromByteArray(scenarioSize, 0);
	
		if (scenarioSizeInt > 0){
			byte[] scenarioArray = new byte[scenarioSizeInt]; 
			scenarioPosition = scenarioSizePosition + 4;
			// The next decision block starts directly after the embedded scenario. These positions
			// are only valid if every block before it was read in order.
			decisionBlockPosition = scenarioSizePosition + 4 + scenarioSizeInt;
		scenarioArray = parsingTools.getflexibleByteArrayfromFileChannel(inChannel, scenarioPosition, scenarioSizeInt); 
			// scenario numbers below 10 get a leading zero
			if (currentScenarioNumber <= 9){
				// The internal battle name comes from the file. It goes into the file name only
				// when the resulting path has campaignScenariosDir as its direct parent. Otherwise
				// the scenario is written as just the number and "_".
				if (currentDecisionBlock.getInternalBattleNameDefined()
						&& isFileDirectlyInDir(campaignScenariosDir, campaign.getfileName() + " #" + "0" + currentScenarioNumber + "_" + currentDecisionBlock.getinternalBattleName())){
	            parsingTools.writebyteArraytoFile(scenarioArray, campaign.getfileName() + " #" + "0" + currentScenarioNumber + "_" + currentDecisionBlock.getinternalBattleName(), campaignScenariosDir, arrayFileType.BTT);
	            parsingTools.copyFileToDir("Listing_Layout.xsl", campaignScenariosDir);
				} else {
		            parsingTools.writebyteArraytoFile(scenarioArray, campaign.getfileName() + " #" + "0" + currentScenarioNumber + "_", campaignScenariosDir, arrayFileType.BTT);
		            parsingTools.copyFileToDir("Listing_Layout.xsl", campaignScenariosDir);
				}
			} else {
				if (currentDecisionBlock.getInternalBattleNameDefined()
						&& isFileDirectlyInDir(campaignScenariosDir, campaign.getfileName() + " #" + currentScenarioNumber + "_" + currentDecisionBlock.getinternalBattleName())){
	            parsingTools.writebyteArraytoFile(scenarioArray, campaign.getfileName() + " #" + currentScenarioNumber + "_" + currentDecisionBlock.getinternalBattleName(), campaignScenariosDir, arrayFileType.BTT);
	            parsingTools.copyFileToDir("Listing_Layout.xsl", campaignScenariosDir);
				} else {
		            parsingTools.writebyteArraytoFile(scenarioArray, campaign.getfileName() + " #" + currentScenarioNumber + "_", campaignScenariosDir, arrayFileType.BTT);
		            parsingTools.copyFileToDir("Listing_Layout.xsl", campaignScenariosDir);
				}
			}
            currentDecisionBlock.setcontainsScenario(true);
		
		} else {
			// Without an embedded scenario, no .btt file is written and the next block starts
			// directly after the four size bytes.
			decisionBlockPosition = scenarioSizePosition + 4;
            currentDecisionBlock.setcontainsScenario(false);
            	}
	
	 // The block is stored under its loop index, which is also the number used in the scenario
	 // file name.
	 campaign.addCampaignDecisionBlock(currentDecisionBlock, currentScenarioNumber);
		
		    }
		    campaign.setNumberOfCampaignEnds(number_of_Campaign_Ends);
		    
			// read the extracted scenarios back and attach them to the campaign
			ScenarioReader scenReader = new ScenarioReader();
			// start empty, so a campaign without battles gets none of the previous campaign's
			scenarioList = new HashSet<CMx2_Scenario>();
			// This reads back the .btt files just written into scenarioDirName, so it must run
			// after the decision block loop has finished writing them.
			if (scenReader.readCampaignScenariosfromSpecifiedDirectory(scenarioDirName)){
			scenarioList = scenReader.writeOutputtoCampaignDirectory(campaign.getfileName(), campaign.getTitle());
			}
			
			for(Iterator<CMx2_Scenario> scenarioIterator = scenarioList.iterator(); scenarioIterator.hasNext();) { 
				 CMx2_Scenario readScenario = scenarioIterator.next();
				 	// Scenarios are attached under their own campaign order number, not in the
				 	// iteration order of the set.
				 	campaign.addCampaignScenario(readScenario, readScenario.getCampaignOrderNumber());
			}
			
				// The tree output runs only after the decision blocks and the scenarios have both
				// been attached to the campaign.
				CampaignTreeWriter treeWriter = new CampaignTreeWriter(); 
				treeWriter.writeCampaignTreeOutput(campaign);
	
				campaignList.add(campaign);
				
		} finally{
            // This runs even when parsing throws, so the file is released before the exception
            // propagates and ends the directory loop.
            if (inFile != null) inFile.close();
            if (inChannel != null) inChannel.close();
        }
		
	}

	/**
	 * readCampaignsfromCurrentDirectory is the access method for reading all 
	 * files containing the .cam extension within the current working directory. 
	 * @return true if at least one campaign file was read
	 * @throws IOException
	 */
	public boolean readCampaignsfromCurrentDirectory() throws IOException {
		boolean campaignsRead = false;
		File curDir = new File(System.getProperty("user.dir"));
		// Any name containing ".cam" is read, not only names ending in it. An IOException from one
		// campaign stops the loop, so later files are not read.
		for(String currentFile:curDir.list()) {
			if(currentFile.contains(".cam")) {
					readSingleCampaign(currentFile);
				// This is set only after readSingleCampaign returns, so a file that throws does
				// not count as read.
				campaignsRead = true;
			}
		}
		return campaignsRead;
	}
		
	/**
	 * writeOutputtoCurrentDirectory is the access method for writing the  
	 * campaignList to the current directory using the OutputWriter.
	 * @throws IOException
	 */
	public void writeOutputtoCurrentDirectory() throws IOException {
		OutputWriter outputWriter = new OutputWriter();
		outputWriter.writeCampaignXMLOutput(this.campaignList);
	}
	
	/**
	 * This is initialized together with the other fields at construction, before any method uses
	 * it, even though it is declared last.
	 */
	private ParsingUtilities parsingTools = new ParsingUtilities();
	
	/**
	 * isFileDirectlyInDir checks that a file name resolves to a file located
	 * directly within the given directory.
	 */
	private boolean isFileDirectlyInDir(File dir, String name) throws IOException {
		// Canonical files resolve "..", "." and separators. A name that contains a separator or
		// climbs out of dir has a different parent and fails the check.
		File target = new File(dir, name).getCanonicalFile();
		return dir.getCanonicalFile().equals(target.getParentFile());
	}
	
	
}
