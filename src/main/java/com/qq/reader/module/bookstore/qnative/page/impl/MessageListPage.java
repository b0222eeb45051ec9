/*
 * Builds the user's message list from "messageList", making a card per message according to its
 * type. Every message card that fills is added to the page, keyed by its message id, and also
 * handed to MessageDataManager, so the stored messages grow with each page that is parsed.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;
import com.qq.reader.module.qmessage.data.impl.MessageWriterDynamicCard;
import com.qq.reader.module.qmessage.data.impl.WorldMessageCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's messages ("messageList", newest first), a card each by its "type": a reward notice
 * ("worldNews", WorldMessageCard) or a writer's post or thank-you letter (MessageWriterDynamicCard,
 * whose "url" opens the post or the letter). Each message is kept on the device.
 */
public class MessageListPage extends NativePageBase {

    public MessageListPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("message/list?");
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray messages = json.optJSONArray("messageList");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            // Only the type "worldNews" picks the reward card; every other type, including a
            // missing one, becomes a writer card.
            MessageBaseCard card = "worldNews".equals(message.optString("type"))
                    ? new WorldMessageCard(this, WorldMessageCard.FROM_MY_MESSAGE) : new MessageWriterDynamicCard(this);
            card.setEventListener(getEventListener());
            if (card.fillData(message)) {
                cardList.add(card);
                // Keyed by the message id as text, so a message that appears twice keeps one map
                // entry but has two cards in the list.
                cardMap.put(String.valueOf(card.getMessageId()), card);
                // Only messages whose card filled are passed to the shared manager.
                MessageDataManager.getInstance().addMessage(card);
            }
        }
    }
}
