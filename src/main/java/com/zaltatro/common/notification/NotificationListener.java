/*
 * PlayerOwner calls onChanged after its owner stack changes.
 */
package com.zaltatro.common.notification;

public interface NotificationListener {
    void onChanged();
}
