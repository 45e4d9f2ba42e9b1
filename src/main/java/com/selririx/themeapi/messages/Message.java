/*
 * Base class for the protocol messages. It holds a type ID, a UID, a priority, a completion flag
 * and an optional description, and it defines the common header. Subclasses call writeHeader at
 * the start of encode and readHeader at the start of their stream constructor, then handle their
 * own payload. The header is the type, the UID and one info byte that packs priority and
 * completion. readHeader does not read the type, so the stream must already be past it when a
 * subclass starts decoding. The constructors chain down to the three-argument form, which defaults
 * to normal priority and no description.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.io.Serializable;

public abstract class Message
	implements Serializable
{
	/**
	 * Priority levels fill the two low bits of the info byte, so they range from 0 to 3 to stay
	 * inside PRIORITY_MASK.
	 */
	public static final int LOW_PRIORITY = 0;
	public static final int NORMAL_PRIORITY = 1;
	public static final int HIGH_PRIORITY = 2;
	public static final int MAXIMUM_PRIORITY = 3;
	 
	public static final boolean SINGLE = true;
	public static final boolean MULTIPLE = false;
	 
	public static final boolean COMPLETE = true;
	public static final boolean INCOMPLETE = false;
	 
	/**
	 * Bit 2 of the info byte marks a complete message; the incomplete value sets no bit at all.
	 */
	public static final int COMPLETE_FLAG = 4;
	public static final int INCOMPLETE_FLAG = 0;
	 
	/**
	 * PRIORITY_MASK keeps bits 0 and 1 and COMPLETE_MASK keeps bit 2. The two do not overlap, so
	 * both fields can share one byte.
	 */
	public static final int PRIORITY_MASK = 3;
	public static final int COMPLETE_MASK = 4;
	 
	/**
	 * These are the message type IDs. writeHeader writes the type as an unsigned short, so each
	 * value must fit in 0 to 65535, and subclasses pass the matching constant to the Message
	 * constructor.
	 */
	public static final int CancelRequestMessageID = 10;
	public static final int TimeSliceRemoveMessageID = 228;
	public static final int GroupRemoveMessageID = 143;


	public static final int RequestAvailableMapsMessageID = 100;
	public static final int AvailableMapsResponseMessageID = 101;
	public static final int RequestContourDataMessageID = 104;
	public static final int ContourDataResponseMessageID = 105;
	public static final int ExplicitQueryMessageID = 106;
	public static final int IdResponseMessageID = 107;
	public static final int OpenMapMessageID = 108;
	public static final int OpenMapResponseMessageID = 109;
	public static final int RequestAuthenticateUserMessageID = 110;
	public static final int AuthenticateUserResponseMessageID = 111;
	public static final int RequestDocumentDataMessageID = 112;
	public static final int DocumentDataResponseMessageID = 113;
	public static final int RequestGroupDataMessageID = 114;
	public static final int RequestLabelDataMessageID = 115;
	public static final int LabelDataResponseMessageID = 116;
	public static final int RequestMapCoverMessageID = 117;
	public static final int MapCoverResponseMessageID = 118;
	public static final int RequestMapPreviewMessageID = 119;
	public static final int RequestSecureMapsAvailableMessageID = 121;
	public static final int SecureMapsAvailableResponseMessageID = 122;
	public static final int RequestTopicDataMessageID = 123;
	public static final int TopicDataResponseMessageID = 124;
	public static final int RequestVisibleContourIdsMessageID = 125;
	public static final int RequestVisibleDocumentIdsMessageID = 127;
	public static final int VisibleDocumentIdsResponseMessageID = 128;
	public static final int RequestVisibleLabelIdsMessageID = 129;
	public static final int RequestSummaryTopicsMessageID = 131;
	public static final int SummaryTopicsResponseMessageID = 132;
	public static final int RequestImplicitQueryMessageID = 133;
	public static final int TemporaryDocumentsResponseMessageID = 134;
	public static final int ImplicitLinksAndLabelsResponseMessageID = 135;
	public static final int ExplicitQueryResponseMessageID = 136;
	public static final int RequestImplicitLinksMessageID = 137;
	public static final int RequestTimeSliceDataMessageID = 138;
	public static final int TimeSliceDataResponseMessageID = 139;
	public static final int RequestTimeSliceSelectionMessageID = 140;
	public static final int ConfirmationResponseMessageID = 141;
	public static final int GroupDataResponseMessageID = 142;
	public static final int RequestShadingDataMessageID = 144;
	public static final int ShadingDataResponseMessageID = 145;
	public static final int RequestMapAccessibleMessageID = 146;
	public static final int MapAccessibleResponseMessageID = 147;
	public static final int TimeSliceSelectionResponseMessageID = 148;
	public static final int RequestPublishSetupDataMessageID = 149;
	public static final int PublishSetupDataResponseMessageID = 150;

	/**
	 * Request and response IDs are not always adjacent or in request-then-response order, as 151
	 * and 152 show, so a pair cannot be derived from one ID by arithmetic.
	 */
	public static final int MapServiceResponseMessageID = 151;
	public static final int RequestMapServiceMessageID = 152;

	public static final int HandshakeMessageID = 153;
	public static final int HandshakeResponseMessageID = 154;
	public static final int UpdatePublishSetupDataMessageID = 155;
	public static final int UpdatePublishSetupDataResponseMessageID = 156;
	public static final int RequestAllMapsMessageID = 157;
	public static final int AllMapsResponseMessageID = 158;
	public static final int RemoveMapMessageID = 159;
	public static final int ProcessMapMessageID = 160;
	public static final int RequestPermissionsMessageID = 161;
	public static final int PermissionDataResponseMessageID = 162;
	public static final int PermissionSaveMessageID = 163;
	public static final int CopyMapMessageID = 164;
	public static final int RequestStatusMessageID = 165;
	public static final int StatusResponseMessageID = 166;
	public static final int RequestMapInfoMessageID = 167;
	public static final int MapInfoResponseMessageID = 168;
	public static final int CreateMapMessageID = 169;

	public static final int RequestMapSetupDataMessageID = 170;
	public static final int MapSetupDataResponseMessageID = 171;
	public static final int SetMapSetupDataMessageID = 172;
	public static final int RequestAvailableFiltersMessageID = 173;
	public static final int AvailableFiltersResponseMessageID = 174;
	public static final int RequestAvailableFieldExtractorsMessageID = 175;
	public static final int AvailableFieldExtractorsResponseMessageID = 176;
	public static final int RequestFilterDataMessageID = 177;
	public static final int FilterDataResponseMessageID = 178;
	public static final int SetFilterDataMessageID = 179;
	public static final int RemoveFilterMessageID = 180;

	public static final int RequestFileInfoMessageID = 181;
	public static final int FileInfoResponseMessageID = 182;
	public static final int RequestBaseFileMessageID = 183;
	public static final int BaseFilePathResponseMessageID = 184;
	public static final int TopicSaveMessageID = 185;
	public static final int DocumentSaveMessageID = 186;
	public static final int TimeSliceSaveMessageID = 187;
	public static final int ContourSaveMessageID = 188;
	public static final int LabelSaveMessageID = 189;
	public static final int GroupSaveMessageID = 190;
	public static final int SaveDataItemResponseMessageID = 191;
	
	public static final int ErrorMessageID = 200;
	public static final int SaveAlertMessageID = 201;
	public static final int RemoveAlertMessageID = 203;
	public static final int RequestAlertsMessageID = 204;
	public static final int RequestAlertsResponseMessageID = 205;
	public static final int RequestDocsContainingTermsMessageID = 206;
	public static final int DocsContainingTermsResponseMessageID = 207;

	public static final int RequestUserDataMessageID = 208;
	public static final int UserSaveMessageID = 209;
	public static final int RequestDeleteUserMessageID = 210;
	public static final int SaveStringDataItemResponseMessageID = 211;
	public static final int UserDataResponseMessageID = 212;

	public static final int RequestUsersMessageID = 213;
	public static final int RequestContentPageMessageID = 214;
	public static final int ContentPageResponseMessageID = 215;
	public static final int RequestContentImageMessageID = 216;
	public static final int ContentImageResponseMessageID = 217;
	public static final int RequestCustomContentIdsMessageID = 218;
	public static final int CustomContentIdsResponseMessageID =219;
	public static final int RequestPermissionDataMessageID = 220;
	public static final int RequestDeletePermissionMessageID = 221;
	public static final int RequestDocumentsInPolygonMessageID = 222;
	public static final int SaveCustomContentPagesMessageID = 223;
	public static final int SaveCustomContentImagesMessageID = 224;
	public static final int ClearCustomContentsMessageID = 225;
	public static final int PublishMapMessageID = 226;
	public static final int MapUpdateNoticeMessageID = 227;
	public static final int SaveMapEntryMessageID = 229;
	public static final int ResetMapStateMessageID = 230;
	public static final int RequestWebPublishFileDataMessageID = 231;
	public static final int FileDataResponseMessageID = 232;

	public static final int UpdateRefCountMessageID = 235;

	public static final int UpdateCustomPropertiesMessageID = 236;
	
	/**
	 * The description defaults to null, so getDescription derives it from the class name.
	 */
	protected Message (int type, int priority)
	{
		this (type, priority, null);
	}
	 
	/**
	 * Uses NORMAL_PRIORITY and no description. Several decoding constructors use this form, since
	 * readHeader later replaces the priority with the value from the info byte.
	 */
	protected Message (int type)
	{
		this (type, NORMAL_PRIORITY);
	}
	 
	protected Message (int type, String description)
	{
		this (type, NORMAL_PRIORITY, description);
	}
	 
	/**
	 * All of this class's constructors end here. The UID stays 0 and the message stays complete
	 * until setUID, setComplete or readHeader changes them.
	 */
	protected Message (int type, int priority, String description)
	{
		super ();
		setDescription (description);
		setType (type);
		setPriority (priority);
	}
    
	/**
	 * Implementations that write data start with writeHeader, then write their payload in the
	 * order their stream constructor reads it.
	 */
	public abstract void encode (DataOutputStream os)
		throws IOException;

	protected final void writeHeader (DataOutputStream os)
		throws IOException
	{
		// Wire order is type, UID, then info byte. The type must come first because readHeader
		// does not read it and expects the caller to have consumed it already.
		os.writeUnsignedShort (getType ());
		os.writeUnsignedShort (getUID ());
		os.writeUnsignedByte (buildMessageInfo ());
	}

	/**
	 * Reads only the UID and the info byte and leaves the type unchanged, so the stream must
	 * already be positioned just past the type field.
	 */
	protected final void readHeader (DataInputStream is) throws IOException  {
		try
		{
			// A MalformedDataException from either read becomes an IOException, which the
			// subclasses shown catch and rewrap as MalformedDataException.
			setUID(is.readUnsignedShort());
			parseMessageInfo(is.readUnsignedByte());
		}
		catch (MalformedDataException ex)
		{      
			throw new IOException(ex.toString());
		}
	}


	/**
	 * Callers should pass 0 to 3. buildMessageInfo ORs the value in without masking, so a larger
	 * value would also set bit 2.
	 */
	public final void setPriority (int priority)
	{
		m_priority = priority;
	}

	public final int getPriority()
	{
		return m_priority;
	}

	/**
	 * Protected, so outside the package only subclasses can change the type; raw messages use it
	 * to take the type they read from the stream.
	 */
	protected final void setType (int type)
	{
		m_type = type;
	}

	public final int getType()
	  {
		return m_type;
	}

	/**
	 * Public, unlike setType, so a reply can be given the UID of the message it answers, as
	 * RawResponseMessage does.
	 */
	public final void setUID(int uid)
	{
		m_uid = uid;
	}
	 
	public final int getUID()
	{
		return m_uid;
	}

	protected final void setDescription (String description)
	{
		m_description = description;
	}

	/**
	 * A null description falls back to the fully qualified class name with its first 31 characters
	 * removed; a name shorter than 31 characters would make substring throw.
	 */
	public final String getDescription()
	{
		return m_description == null? getClass().getName().substring(31) :
				m_description;
	}

	/**
	 * Only subclasses and the package can mark a message incomplete; the flag travels in bit 2 of
	 * the info byte.
	 */
	protected final void setComplete(boolean complete)
	{
		m_complete =  complete;
	}

	public final boolean isComplete()
	{
		return m_complete;
	}

	/**
	 * Packs the priority into bits 0 and 1 and completion into bit 2. For example, HIGH_PRIORITY
	 * and complete give 2 | 4 = 6, while LOW_PRIORITY and incomplete give 0.
	 */
	public final int buildMessageInfo()
	{
		int msgInfo = 0;
		msgInfo |= m_priority;
		msgInfo |= m_complete ? COMPLETE_FLAG : INCOMPLETE_FLAG;
		
		return msgInfo;
	}

	/**
	 * This is the inverse of buildMessageInfo. For example, 6 gives priority 6 & 3 = 2, and it
	 * counts as complete because 6 & 4 equals 4; bits above bit 2 are ignored.
	 */
	public final void parseMessageInfo (int msgInfo)
	{
		m_priority = (msgInfo & PRIORITY_MASK);
		m_complete = (msgInfo & COMPLETE_MASK) == COMPLETE_FLAG;
	}

	private String m_description;
	private int m_uid;
	private int m_type;
	private int m_priority;
	/**
	 * Defaults to complete, so a message built locally sends the complete bit unless
	 * setComplete(false) is called.
	 */
	private boolean m_complete = true;

}
