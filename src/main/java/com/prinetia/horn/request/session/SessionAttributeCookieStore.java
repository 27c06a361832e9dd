/*
 * Stores the application's own session attributes: it claims every key its parent store rejects,
 * so the two split the key space between them.
 */
package com.prinetia.horn.request.session;

import java.util.Set;

/**
 * 会话中应用自己的属性，存在自己的cookie里
 */
class SessionAttributeCookieStore extends SessionModelCookieStore {

    @Override
    public int getOrder() {
        return Integer.MIN_VALUE + 1;
    }

    @Override
    public boolean isMatch(String key) {
        return !super.isMatch(key);
    }

    @Override
    public void setValue(String key, Object object) {
        // A null value removes the key rather than storing null.
        if (object == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, object);
        }
    }

    @Override
    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }
}
