/*
 * Callback that receives the chosen contacts once a selection is complete.
 */
package com.mu.im.custom;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

public interface ISelectContactListener {
    void onSelectCompleted(List<IYWContact> contacts);

}
