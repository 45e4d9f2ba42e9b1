/*
 * Turns an incoming message body into a typed Message object. createMessage asks idToName for the
 * simple class name that goes with the numeric type and loads that class from the
 * com.selririx.themeapi.messages package by reflection. It then constructs the class from the
 * DataInputStream, so the constructor itself parses the body. A constructor taking only the stream
 * is tried first, and one taking the stream and the protocol string is the fallback. Failures
 * along the way, from an unknown id to an exception thrown inside the constructor, are logged and
 * rethrown to the caller as ClassNotFoundException.
 */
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
    /**
     * Logs each creation failure with its stack trace before the exception is rethrown.
     */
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
        // Assigned only when one of the two constructor paths succeeds; every other path throws,
        // so the return at the end always has a value.
        Message msg;
        // Declared outside the try so the NoSuchMethodException handler can look up the second
        // constructor on the class already loaded. It stays null if idToName or Class.forName
        // fails, but those failures reach the general handler, never that one.
        Class clazz = null;
        try {
            // An id that idToName does not know throws ClassNotFoundException here, which the
            // general handler logs and rethrows with the original text appended.
            String name = idToName(type);
            // The class must exist in the messages package under exactly the name idToName
            // returns; a missing class also goes through the general handler.
            clazz = Class.forName("com.selririx.themeapi.messages." + name);
            // getConstructor finds only public constructors whose parameter types match exactly,
            // so a constructor declared with TypedDataInputStream is not found here even when dis
            // is one.
            Constructor ctor = clazz.getConstructor(new Class[]{DataInputStream.class});
            // Any exception the constructor throws, including one from reading dis, arrives
            // wrapped in InvocationTargetException and goes to the general handler.
            msg = (Message) ctor.newInstance(new Object[]{dis});
        } catch (NoSuchMethodException e) {
            // Reached only when the class loaded but has no public constructor taking just a
            // DataInputStream.
            try {
                // For a String argument protocol.getClass() is String.class, so this looks up a
                // public (DataInputStream, String) constructor. A null protocol throws
                // NullPointerException here, which the handler below turns into
                // ClassNotFoundException.
                Constructor ctor = clazz.getConstructor(new Class[]{DataInputStream.class, protocol.getClass()});
                msg = (Message) ctor.newInstance(new Object[]{dis, protocol});
            } catch (Exception ex) {
                // The log records the fallback's own exception, while the thrown message carries
                // the text of the earlier NoSuchMethodException.
                log.error("Error while creating message in factory", ex);
                throw new ClassNotFoundException("Error while creating message in factory: " + e);
            }
        } catch (Exception e) {
            // The original exception goes into the new message only as text, not as a cause, so
            // the stack trace is available only in the log.
            log.error("Error while creating message in factory", e);
            throw new ClassNotFoundException("Error while creating message in factory: " + e);
        }

        return msg;
    }

    /**
     * Returns the class name associated with the specified message Id.
     */
    private String idToName(int id) throws ClassNotFoundException {
        // Maps each id constant from Message to a class simple name, and each name is the
        // constant's name with its trailing ID removed, so ErrorMessageID gives "ErrorMessage".
        // Case labels must be compile-time constants, and two constants with the same value would
        // not compile. A new message type needs both a case here and a class in the messages
        // package.
        switch (id) {
            case Message.CancelRequestMessageID:
                return "CancelRequestMessage";

            case Message.RequestAvailableMapsMessageID:
                return "RequestAvailableMapsMessage";

            case Message.AvailableMapsResponseMessageID:
                return "AvailableMapsResponseMessage";

            case Message.RequestContourDataMessageID:
                return "RequestContourDataMessage";

            case Message.ContourDataResponseMessageID:
                return "ContourDataResponseMessage";

            case Message.ExplicitQueryMessageID:
                return "ExplicitQueryMessage";

            case Message.IdResponseMessageID:
                return "IdResponseMessage";

            case Message.OpenMapMessageID:
                return "OpenMapMessage";

            case Message.OpenMapResponseMessageID:
                return "OpenMapResponseMessage";

            case Message.RequestAuthenticateUserMessageID:
                return "RequestAuthenticateUserMessage";

            case Message.AuthenticateUserResponseMessageID:
                return "AuthenticateUserResponseMessage";

            case Message.RequestDocumentDataMessageID:
                return "RequestDocumentDataMessage";

            case Message.DocumentDataResponseMessageID:
                return "DocumentDataResponseMessage";

            case Message.RequestGroupDataMessageID:
                return "RequestGroupDataMessage";

            case Message.RequestLabelDataMessageID:
                return "RequestLabelDataMessage";

            case Message.LabelDataResponseMessageID:
                return "LabelDataResponseMessage";

            case Message.RequestMapCoverMessageID:
                return "RequestMapCoverMessage";

            case Message.MapCoverResponseMessageID:
                return "MapCoverResponseMessage";

            case Message.RequestMapPreviewMessageID:
                return "RequestMapPreviewMessage";

            case Message.RequestSecureMapsAvailableMessageID:
                return "RequestSecureMapsAvailableMessage";

            case Message.SecureMapsAvailableResponseMessageID:
                return "SecureMapsAvailableResponseMessage";

            case Message.RequestTopicDataMessageID:
                return "RequestTopicDataMessage";

            case Message.TopicDataResponseMessageID:
                return "TopicDataResponseMessage";

            case Message.RequestVisibleContourIdsMessageID:
                return "RequestVisibleContourIdsMessage";

            case Message.VisibleDocumentIdsResponseMessageID:
                return "VisibleDocumentIdsResponseMessage";

            case Message.RequestSummaryTopicsMessageID:
                return "RequestSummaryTopicsMessage";

            case Message.SummaryTopicsResponseMessageID:
                return "SummaryTopicsResponseMessage";

            case Message.RequestImplicitQueryMessageID:
                return "RequestImplicitQueryMessage";

            case Message.TemporaryDocumentsResponseMessageID:
                return "TemporaryDocumentsResponseMessage";

            case Message.ImplicitLinksAndLabelsResponseMessageID:
                return "ImplicitLinksAndLabelsResponseMessage";

            case Message.ExplicitQueryResponseMessageID:
                return "ExplicitQueryResponseMessage";

            case Message.RequestImplicitLinksMessageID:
                return "RequestImplicitLinksMessage";

            case Message.RequestTimeSliceDataMessageID:
                return "RequestTimeSliceDataMessage";

            case Message.TimeSliceDataResponseMessageID:
                return "TimeSliceDataResponseMessage";

            case Message.RequestTimeSliceSelectionMessageID:
                return "RequestTimeSliceSelectionMessage";

            case Message.ConfirmationResponseMessageID:
                return "ConfirmationResponseMessage";

            case Message.GroupDataResponseMessageID:
                return "GroupDataResponseMessage";

            case Message.GroupRemoveMessageID:
                return "GroupRemoveMessage";

            case Message.RequestShadingDataMessageID:
                return "RequestShadingDataMessage";

            case Message.ShadingDataResponseMessageID:
                return "ShadingDataResponseMessage";

            case Message.RequestMapAccessibleMessageID:
                return "RequestMapAccessibleMessage";

            case Message.MapAccessibleResponseMessageID:
                return "MapAccessibleResponseMessage";

            case Message.TimeSliceSelectionResponseMessageID:
                return "TimeSliceSelectionResponseMessage";

            case Message.MapServiceResponseMessageID:
                return "MapServiceResponseMessage";

            case Message.RequestMapServiceMessageID:
                return "RequestMapServiceMessage";

            case Message.HandshakeMessageID:
                return "HandshakeMessage";

            case Message.HandshakeResponseMessageID:
                return "HandshakeResponseMessage";

            case Message.RequestAllMapsMessageID:
                return "RequestAllMapsMessage";

            case Message.AllMapsResponseMessageID:
                return "AllMapsResponseMessage";

            case Message.RequestMapInfoMessageID:
                return "RequestMapInfoMessage";

            case Message.MapInfoResponseMessageID:
                return "MapInfoResponseMessage";

            case Message.MapSetupDataResponseMessageID:
                return "MapSetupDataResponseMessage";

            case Message.RequestFileInfoMessageID:
                return "RequestFileInfoMessage";

            case Message.FileInfoResponseMessageID:
                return "FileInfoResponseMessage";

            case Message.BaseFilePathResponseMessageID:
                return "BaseFilePathResponseMessage";

            case Message.SaveDataItemResponseMessageID:
                return "SaveDataItemResponseMessage";

            case Message.ErrorMessageID:
                return "ErrorMessage";

            case Message.RequestAlertsResponseMessageID:
                return "RequestAlertsResponseMessage";

            case Message.RequestDocsContainingTermsMessageID:
                return "RequestDocsContainingTermsMessage";

            case Message.DocsContainingTermsResponseMessageID:
                return "DocsContainingTermsResponseMessage";

            case Message.RequestUserDataMessageID:
                return "RequestUserDataMessage";

            case Message.RequestDeleteUserMessageID:
                return "RequestDeleteUserMessage";

            case Message.SaveStringDataItemResponseMessageID:
                return "SaveStringDataItemResponseMessage";

            case Message.UserDataResponseMessageID:
                return "UserDataResponseMessage";

            case Message.RequestContentPageMessageID:
                return "RequestContentPageMessage";

            case Message.ContentPageResponseMessageID:
                return "ContentPageResponseMessage";

            case Message.RequestContentImageMessageID:
                return "RequestContentImageMessage";

            case Message.ContentImageResponseMessageID:
                return "ContentImageResponseMessage";

            case Message.MapUpdateNoticeMessageID:
                return "MapUpdateNoticeMessage";

            case Message.TimeSliceRemoveMessageID:
                return "TimeSliceRemoveMessage";
                
            // An id with no case ends the lookup here, so createMessage returns nothing for
            // unknown types and instead logs and rethrows wrapped.
            default:
                throw new ClassNotFoundException("Unknow message type: " + id);
        }
    }
}
