package com.selririx.themeapi.data;

import com.selririx.themeapi.messages.RequestUserDataMessage;
import com.selririx.themeapi.messages.StringDataItemRequestMessage;
import com.selririx.themeapi.messages.StringDataItemSaveMessage;
import com.selririx.themeapi.messages.UserSaveMessage;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Object representing User details and associated settings.
 *
 */
@SuppressWarnings("all")
public class User extends StringDataItem implements Comparable {

	/**
	 * Logs debug traces of each accessor and setter call.
	 */
	private static final Log log = LogFactory.getLog(User.class);
    
    /**
     * This data bit identifies the id data element.
     */
    public static final int ID_MASK = 0x0002;
	/**
	 * This data bit identifies the username data element.
	 */
	public static final int NAME_MASK = 0x0004;
	/**
	 * This data bit identifies the password data element.
	 */
	public static final int PASSWORD_MASK = 0x0008;
	/**
	 * This data bit identifies the organization data element.
	 */
	public static final int ORGANIZATION_MASK = 0x0010;
	/**
	 * This data bit identifies the title data element.
	 */
	public static final int TITLE_MASK = 0x0020;
	/**
	 * This data bit identifies the info data element.
	 */
	public static final int INFO_MASK = 0x0040;
	/**
	 * This data bit identifies the permissions data element.
	 */
	public static final int PERMISSIONS_MASK = 0x0080;
	/**
	 * This is a combination of all data elements that are
	 * included in the user base data.
	 */
	public static final int BASE_DATA_MASK = ID_MASK;

    /**
	 * This is a combination of all stored user settings.
	 */
	public static final int ALL_DATA_MASK =
		BASE_DATA_MASK | NAME_MASK | PASSWORD_MASK | INFO_MASK | PERMISSIONS_MASK;

	/** Flag marking the object as selected. */
	public static final int SELECTION_MASK = 0x8000;

	/**
	 * Permission flag allowing the user to create maps.
     */
	public static final byte CREATE_MAP_PERMISSION = 0x01;

	/**
	 * Byte constants for boolean values written to the stream as a single byte.
	 */
	public static final byte TRUE = 0x01;
	public static final byte FALSE = 0x00;

    private String m_name;
	private String m_password;
	private String m_title;
	private String m_organization;
	private String m_information;

	/** the permission flags of this User */
	private byte m_permissions;
    /**
     * Construct a User object.
     *
     * @param email
     * @param parent
     */
    public User(String email, StringDataItemCollection parent) {
        super(email, parent);
		log.debug("User.User(String,DataItemCollection)");

    }
    
    /**
     * Construct User from the specified input stream.
     * @param mis
     * @throws MalformedDataException
     */
	public User(DataInputStream mis) throws MalformedDataException {
		// The decode order must match encode: id, then the unsigned-short mask, then name,
		// password, info and permissions, each only when its bit is set.
		log.debug("User.User(DataInputStream)");
		try {
			// The id is always present and is read before the mask.
			setId(mis.readString());
			// Title and organization bits are not read here even if set, so a sender must not
			// write those fields.
			int dataSent = mis.readUnsignedShort();
			if ((dataSent & NAME_MASK) != 0)
				setName(mis.readString());
			if ((dataSent & PASSWORD_MASK) != 0)
				setPassword(mis.readString());
			if ((dataSent & INFO_MASK) != 0)
				setInfo(mis.readString());
			if ((dataSent & PERMISSIONS_MASK) != 0) {
				setPermissions(mis.readByte());
				log.debug("Decode User permissions = " + getPermissions());
			}
		} catch (IOException e) {
			// Any read failure, including a truncated stream, becomes a MalformedDataException and
			// no partial User is returned.
			throw new MalformedDataException(e.toString());
		}
	}

    /**
     * Return the object to an unloaded state.
     */
	public synchronized void clear() {
		// The superclass clears its own state first; permissions go back to 0 rather than null
		// because the field is a primitive.
		super.clear();
        m_name         = null;
		m_password     = null;
		m_information  = null;
		m_title        = null;
		m_organization = null;
		m_permissions  = 0;
	}

	/**
	 * This method is responsible for writing the object out to a stream.
	 * The data format is the id, the cached data mask, then the cached
	 * strings and the permissions byte.
	 * @param mos The DataOutputStream.
	 */
	public void encode(DataOutputStream mos) {
		log.debug("User.encode");
		mos.writeString(getId());
		// The whole cached mask is sent, but only name, password, info and permissions are written
		// after it, so decoding follows the same subset.
		mos.writeUnsignedShort((short) getCachedMask());
		if (isCached(User.NAME_MASK))
			mos.writeString(m_name);
		if (isCached(User.PASSWORD_MASK))
			mos.writeString(m_password);
		if (isCached(User.INFO_MASK)) 
			mos.writeString(m_information);
		if (isCached(User.PERMISSIONS_MASK)) 	{
			mos.writeByte(m_permissions);
			log.debug("Encode User permissions = " + getPermissions());
		}
	}

    /**
     * {@inheritDoc}
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
		// Ordering ignores case, so ids differing only in case compare as equal. Passing a
		// non-User throws ClassCastException.
		return getId().compareToIgnoreCase(((User) o).getId());
	}

    /**
	 * Get the user name.
	 *
	 * @return String The user name.
     */
	public synchronized String getName() {
		log.debug("User.getName");
		updateUsageStamp();
		// A fetch is requested only when the field is neither cached nor already being fetched, so
		// concurrent callers do not send duplicate requests.
		if ( ! isFetched(User.NAME_MASK) && ! isCached(User.NAME_MASK) )
			fetch(User.NAME_MASK);
		// Blocks until a setter adds the bit and calls notifyAll; the getter is synchronized, so
		// this wait must release the monitor for the setter to get in.
		waitForCache(User.NAME_MASK);
		return m_name;
	}

	public synchronized String getPassword() {
		log.debug("User.getPassword");
		updateUsageStamp();
		if ( ! isFetched(User.PASSWORD_MASK) && ! isCached(User.PASSWORD_MASK) )
			fetch(User.PASSWORD_MASK);
		waitForCache(User.PASSWORD_MASK);
		return m_password;
	}
    
    /**
     * @return java.lang.String
     * @see #getId()
     */
    public synchronized String getEmail() {
        return getId();
    }
    
	public synchronized String getInfo() {
		log.debug("User.getInfo");
		updateUsageStamp();
		if ( ! isFetched(User.INFO_MASK) && ! isCached(User.INFO_MASK) )
			fetch(User.INFO_MASK);
		waitForCache(User.INFO_MASK);
		return m_information;
	}

	public synchronized String getTitle() {
		log.debug("User.getTitle");
		updateUsageStamp();
		if ( ! isFetched(User.TITLE_MASK) && ! isCached(User.TITLE_MASK) )
			fetch(User.TITLE_MASK);
		waitForCache(User.TITLE_MASK);
		return m_title;
	}

	public synchronized String getOrganization() {
		log.debug("User.getOrganization");
		updateUsageStamp();
		if ( ! isFetched(User.ORGANIZATION_MASK) && ! isCached(User.ORGANIZATION_MASK) )
			fetch(User.ORGANIZATION_MASK);
		waitForCache(User.ORGANIZATION_MASK);
		return m_organization;
	}

	public synchronized byte getPermissions() {
		log.debug("User.getPermissions");
		updateUsageStamp();
		if ( ! isFetched(User.PERMISSIONS_MASK) && ! isCached(User.PERMISSIONS_MASK) )
			fetch(User.PERMISSIONS_MASK);
		waitForCache(User.PERMISSIONS_MASK);
		return m_permissions;
	}

	public synchronized void setName(String newName) {
        // Assertions check for null only when enabled; otherwise a null is stored and marked
        // cached.
        assert newName != null : "Name value is null";
		log.debug("User.setName");
		updateUsageStamp();
		m_name = newName;
		// The cached bit is set before notifyAll, so a waiter that wakes up sees the field as
		// available.
		addToCachedMask(User.NAME_MASK);
		// notifyAll rather than notify, because several getters may be waiting on different masks.
		notifyAll(); // allow fetchers to continue
		// Observers run while this object's monitor is still held.
		notifyObservers(User.NAME_MASK, this);
	}

    /**
     * Sets the email address for this user.
     * @param email Email address.
     */
    public synchronized void setEmail(String email) {
        setId(email);
    }
    
    
    public synchronized void setPassword(String password) {
		assert password != null : "password value is null";
		log.debug("User.setPassword");
		updateUsageStamp();
		m_password = password;
		addToCachedMask(User.PASSWORD_MASK);
		notifyAll();
		notifyObservers(User.PASSWORD_MASK, this);
	}

	public synchronized void setInfo(String info) {
		assert info != null : "info value is null";
		log.debug("User.setInfo");
		updateUsageStamp();
		m_information = info;
		addToCachedMask(User.INFO_MASK);
		notifyAll();
		notifyObservers(User.INFO_MASK, this);
	}

	public synchronized void setTitle(String title) {
		assert title != null : "title value is null";
		log.debug("User.setTitle");
		updateUsageStamp();
		m_title = title;
		addToCachedMask(User.TITLE_MASK);
		notifyAll();
		notifyObservers(User.TITLE_MASK, this);
	}

	public synchronized void setOrganization(String organization) {
		assert organization != null : "organization value is null";
		log.debug("User.setOrganization");
		updateUsageStamp();
		m_organization = organization;
		addToCachedMask(User.ORGANIZATION_MASK);
		notifyAll();
		notifyObservers(User.ORGANIZATION_MASK, this);
	}

	/**
	 * There is no null check because the value is a primitive byte; 0 is a valid cached value.
	 */
	public synchronized void setPermissions(byte permissions) {
		log.debug("User.setPermissions");
		updateUsageStamp();
		m_permissions = permissions;
		addToCachedMask(User.PERMISSIONS_MASK);
		notifyAll();
		notifyObservers(User.PERMISSIONS_MASK, this);
	}

    /**
	 * Copy the contents of the specified User object into this one.
     *
     */
	public synchronized void set(StringDataItem dataItem, int mask) {
        assert dataItem != null : "dataItem value is null";
		log.debug("User.set");

        // The argument must be a User or a ClassCastException is thrown. Each source getter may
        // fetch and block until its value arrives.
        User userData = (User)dataItem;
		// Only the fields named in mask are copied; the id is not copied.
		if ( bitsInMask(User.NAME_MASK, mask) )
			setName( userData.getName() );
		if ( bitsInMask(User.PASSWORD_MASK, mask) )
			setPassword(userData.getPassword());
		if ( bitsInMask(User.INFO_MASK, mask) )
			setInfo( userData.getInfo() );
		if ( bitsInMask(User.TITLE_MASK, mask) )
			setTitle( userData.getTitle() );
		if ( bitsInMask(User.ORGANIZATION_MASK, mask) )
			setOrganization( userData.getOrganization() );
		if ( bitsInMask(User.PERMISSIONS_MASK, mask) )
			setPermissions( userData.getPermissions() );
	}

    /**
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
	public String toString() {
		log.debug("User.toString");
		return getId();
    }

    /**
     * {@inheritDoc}
     * @see com.selririx.themeapi.data.StringDataItem#buildRequestMessage(String, int)
     */
    protected StringDataItemRequestMessage buildRequestMessage(String id, int dataMask) {
        return new RequestUserDataMessage(id, dataMask);
    }
    
    /**
     * {@inheritDoc}
     * @see com.selririx.themeapi.data.StringDataItem#buildSaveMessage(com.selririx.themeapi.data.StringDataItem)
     */
    protected StringDataItemSaveMessage buildSaveMessage(StringDataItem dataItem) {
        return new UserSaveMessage((User)dataItem);
    }

}
