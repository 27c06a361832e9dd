/*
 * Keeps the three session metadata keys (creation time, session id and last accessed time) in a
 * map that init loads from a single cookie and commit writes back as one encoded cookie. isMatch
 * accepts only those keys, and values are saved as strings. invalidate clears the map and writes
 * the cookie with a null value and a max age of 0.
 */
package com.prinetia.horn.request.session;

import com.prinetia.horn.request.session.utils.Encode;
import com.prinetia.horn.utils.StringUtil;
import com.prinetia.horn.utils.serializer.SerializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SessionModelCookie 存储
 * 
 */
class SessionModelCookieStore implements AttributeStore {

    private static final Logger log = LoggerFactory
            .getLogger(SessionModelCookieStore.class);

    /**
     * Static and shared by every instance; getAttributeNames returns this same set.
     */
    private static Set<String> keyNames = new HashSet<String>();

    private CookiesManager cookiesManager;

    private Encode cookiesEncode;

    private String path = "/"; // cookie的根目录路径，只能是此路径或其子路径才可以访问

    private String cookieName; // cookie的key
    protected Map<String, Object> attributes = new HashMap<String, Object>();

    static {
        keyNames.add(CREATION_TIME);
        keyNames.add(SESSION_ID);
        keyNames.add(LAST_ACCESSED_TIME);
    }

    private int maxInactiveInterval;

    public void setMaxInactiveInterval(int maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public void setCookiesManager(CookiesManager cookiesManager) {
        this.cookiesManager = cookiesManager;
    }

    public void setCookiesEncode(Encode cookiesEncode) {
        this.cookiesEncode = cookiesEncode;
    }

    public void init() {
        // 加载数据到map
        try {
            // A missing or empty cookie leaves the map empty, so the session is treated as new. A
            // decode failure is printed and the map keeps whatever it already held.
            String cookieValue = cookiesManager.readCookieValue(cookieName);
            if (StringUtil.isEmpty(cookieValue)) {
                return;
            }
            attributes.putAll((Map<String, Object>) cookiesEncode
                    .decode(cookieValue));
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    public int getOrder() {
        return Integer.MIN_VALUE;
    }

    public boolean isMatch(String key) {
        return keyNames.contains(key);
    }

    /**
     * The whole map is encoded on every commit, with maxInactiveInterval (possibly -1) as the
     * cookie's max age.
     */
    public void commit() {
        try {
            // 更新map到cookie
            cookiesManager.writeCookie(new HornCookie(cookieName, cookiesEncode
                    .encode(attributes), true, maxInactiveInterval, path));
        } catch (SessionEncoderException e) {
            log.error("load meta data from cookie error !", e);
        } catch (SerializationException e) {
            log.error("load meta data from cookie error !", e);
        }
    }

    public Object loadValue(String key) {
        return attributes.get(key);
    }

    public void setValue(String key, Object object) {
        // A Long creation time comes back as a String. Null is stored as a mapping to null, which
        // loadValue reports as absent.
        attributes.put(key, object == null ? null : String.valueOf(object));
    }

    public void invalidate() {
        try {
            // 清空数据并把cookie值置为null
            attributes.clear();
            cookiesManager.writeCookie(new HornCookie(cookieName, null, true,
                    0, path));
        } catch (SessionEncoderException e) {
            log.error("invalidate meta data from cookie error !", e);
        }

    }

    public void setPath(String path) {
        this.path = path;
    }

    public Set<String> getAttributeNames() {
        return keyNames;
    }

}
