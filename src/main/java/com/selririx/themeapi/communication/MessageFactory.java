package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.messages.Message;

import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates message objects from a DataInputStream according to the
 * message type.
 */
public class MessageFactory {
    private static final Log log = LogFactory.getLog(MessageFactory.class);

    /**
     * Reads a message of the given type from the specified DataInputStream.
     * The message class must provide a public constructor that takes one
     * DataInputStream parameter, or one that takes a DataInputStream and
     * the protocol string.
     *
     * @param type the message type id
     * @param protocol the protocol string
     * @param dis
     * @return The parsed message object specified
     * @throws java.lang.ClassNotFoundException
     */
    public Message createMessage(int type, String protocol, DataInputStream dis) throws ClassNotFoundException {
        // Looks up the class by type id in the messages package and prefers a constructor taking
        // only the stream.
        Message msg;
        Class clazz = null;
        try {
            String name = idToName(type);
            clazz = Class.forName("com.selririx.themeapi.messages." + name);
            Constructor ctor = clazz.getConstructor(new Class[]{DataInputStream.class});
            msg = (Message) ctor.newInstance(new Object[]{dis});
        } catch (NoSuchMethodException e) {
            try {
                // The protocol must not be null here, since its runtime class is used to find the
                // constructor.
                Constructor ctor = clazz.getConstructor(new Class[]{DataInputStream.class, protocol.getClass()});
                msg = (Message) ctor.newInstance(new Object[]{dis, protocol});
            } catch (Exception ex) {
                log.error("Error while creating message in factory", ex);
                throw new ClassNotFoundException("Error while creating message in factory: " + e);
            }
        } catch (Exception e) {
            log.error("Error while creating message in factory", e);
            throw new ClassNotFoundException("Error while creating message in factory: " + e);
        }

        return msg;
    }

    /**
     * Returns the class name associated with the specified message Id.
     */
    private String idToName(int id) throws ClassNotFoundException {
        switch (id) {
            case 10:
                return "CancelRequestMessage";

            case 100:
                return "RequestAvailableMapsMessage";

            case 101:
                return "AvailableMapsResponseMessage";

            case 104:
                return "RequestContourDataMessage";

            case 105:
                return "ContourDataResponseMessage";

            case 106:
                return "ExplicitQueryMessage";

            case 107:
                return "IdResponseMessage";

            case 108:
                return "OpenMapMessage";

            case 109:
                return "OpenMapResponseMessage";

            case 110:
                return "RequestAuthenticateUserMessage";

            case 111:
                return "AuthenticateUserResponseMessage";

            case 112:
                return "RequestDocumentDataMessage";

            case 113:
                return "DocumentDataResponseMessage";

            case 114:
                return "RequestGroupDataMessage";

            case 115:
                return "RequestLabelDataMessage";

            case 116:
                return "LabelDataResponseMessage";

            case 117:
                return "RequestMapCoverMessage";

            case 118:
                return "MapCoverResponseMessage";

            case 119:
                return "RequestMapPreviewMessage";

            case 121:
                return "RequestSecureMapsAvailableMessage";

            case 122:
                return "SecureMapsAvailableResponseMessage";

            case 123:
                return "RequestTopicDataMessage";

            case 124:
                return "TopicDataResponseMessage";

            case 125:
                return "RequestVisibleContourIdsMessage";

            case 128:
                return "VisibleDocumentIdsResponseMessage";

            case 131:
                return "RequestSummaryTopicsMessage";

            case 132:
                return "SummaryTopicsResponseMessage";

            case 133:
                return "RequestImplicitQueryMessage";

            case 134:
                return "TemporaryDocumentsResponseMessage";

            case 135:
                return "ImplicitLinksAndLabelsResponseMessage";

            case 136:
                return "ExplicitQueryResponseMessage";

            case 137:
                return "RequestImplicitLinksMessage";

            case 138:
                return "RequestTimeSliceDataMessage";

            case 139:
                return "TimeSliceDataResponseMessage";

            case 140:
                return "RequestTimeSliceSelectionMessage";

            case 141:
                return "ConfirmationResponseMessage";

            case 142:
                return "GroupDataResponseMessage";

            case 143:
                return "GroupRemoveMessage";

            case 144:
                return "RequestShadingDataMessage";

            case 145:
                return "ShadingDataResponseMessage";

            case 146:
                return "RequestMapAccessibleMessage";

            case 147:
                return "MapAccessibleResponseMessage";

            case 148:
                return "TimeSliceSelectionResponseMessage";

            case 151:
                return "MapServiceResponseMessage";

            case 152:
                return "RequestMapServiceMessage";

            case 153:
                return "HandshakeMessage";

            case 154:
                return "HandshakeResponseMessage";

            case 157:
                return "RequestAllMapsMessage";

            case 158:
                return "AllMapsResponseMessage";

            case 167:
                return "RequestMapInfoMessage";

            case 168:
                return "MapInfoResponseMessage";

            case 171:
                return "MapSetupDataResponseMessage";

            case 181:
                return "RequestFileInfoMessage";

            case 182:
                return "FileInfoResponseMessage";

            case 184:
                return "BaseFilePathResponseMessage";

            case 191:
                return "SaveDataItemResponseMessage";

            case 200:
                return "ErrorMessage";

            case 205:
                return "RequestAlertsResponseMessage";

            case 206:
                return "RequestDocsContainingTermsMessage";

            case 207:
                return "DocsContainingTermsResponseMessage";

            case 208:
                return "RequestUserDataMessage";

            case 210:
                return "RequestDeleteUserMessage";

            case 211:
                return "SaveStringDataItemResponseMessage";

            case 212:
                return "UserDataResponseMessage";

            case 214:
                return "RequestContentPageMessage";

            case 215:
                return "ContentPageResponseMessage";

            case 216:
                return "RequestContentImageMessage";

            case 217:
                return "ContentImageResponseMessage";

            case 227:
                return "MapUpdateNoticeMessage";

            case 228:
                return "TimeSliceRemoveMessage";
                
            default:
                throw new ClassNotFoundException("Unknow message type: " + id);
        }
    }
}
