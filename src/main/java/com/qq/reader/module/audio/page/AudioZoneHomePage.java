/*
 * Builds the audio zone home page from its sectioned server response, where each section's "type"
 * picks which card class parses the matching part of data. A quickEntry section gives an entrance
 * card fed with an array, activity gives a listen-time card fed with an object, and list gives one
 * card per entry, chosen by its style. Every card created gets the page's event listener and is
 * added to both cardList and cardMap under its card id.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.audio.card.AudioZoneBookDiscountCard;
import com.qq.reader.module.audio.card.AudioZoneBookHorCard;
import com.qq.reader.module.audio.card.AudioZoneBookRecCard;
import com.qq.reader.module.audio.card.AudioZoneBookVerCard;
import com.qq.reader.module.audio.card.AudioZoneBottomJumpCard;
import com.qq.reader.module.audio.card.AudioZoneEntranceCard;
import com.qq.reader.module.audio.card.AudioZoneListenTimeCard;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeSectionPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioZoneHomePage extends NativeSectionPage {
  public AudioZoneHomePage(Bundle bundle) {
    super(bundle);
  }

  @Override
  public String buildRequestUrl(Bundle bundle) {
    // BookClubJump builds the request from the page bundle, the configured server and the
    // audio/home? path.
    BookClubJump jump = new BookClubJump(bundle);
    return jump.buildUrl(AppConfig2.serverUrl, "audio/home?");
  }

  @Override
  public Class getFragmentClass() {
    return NativePageFragmentforOther.class;
  }

  @Override
  protected void parseCards(JSONObject section, JSONObject data) {
    String type;
    String lowerType;

    try {
      // A section without a string type throws JSONException, which is caught below, so that
      // section adds no card.
      type = section.getString("type");
      // Matching ignores case, but data is looked up with the original spelling of type, so its
      // key must match exactly.
      lowerType = type.toLowerCase();
      if ("quickEntry".equalsIgnoreCase(lowerType)) {
        BaseCard card = new AudioZoneEntranceCard( this, type);
        card.fillData(data.optJSONArray(type));
        card.setEventListener(getEventListener());
        this.cardList.add(card);
        this.cardMap.put(card.getCardId(), card);
      } else if ("activity".equalsIgnoreCase(lowerType)) {
        BaseCard card = new AudioZoneListenTimeCard(this, type);
        card.fillData(data.optJSONObject(type));
        card.setEventListener(getEventListener());
        this.cardList.add(card);
        this.cardMap.put(card.getCardId(), card);
      } else if ("list".equalsIgnoreCase(lowerType)) {
        // A missing or empty list adds no cards.
        JSONArray listArray = data.optJSONArray(type);
        if ((listArray != null) && (listArray.length() > 0)) {
          for (int i = 0; i < listArray.length(); i++) {
            JSONObject item = listArray.optJSONObject(i);
            // "style" selects the card layout; unknown styles fall back to the horizontal card
            int style = item.optInt("style");
            BaseCard card;
            switch( style) {
              case 0:
                // The style number also becomes the card's type string.
                card = new AudioZoneBottomJumpCard(this, String.valueOf(style));
                break;
              case 1:
              case 5:
                card = new AudioZoneBookHorCard(this, String.valueOf(style));
                break;
              case 2:
                card = new AudioZoneBookRecCard(this, String.valueOf(style));
                break;
              case 3:
                card = new AudioZoneBookDiscountCard(this, String.valueOf(style));
                break;
              case 4:
              case 6:
                card = new AudioZoneBookVerCard(this, String.valueOf(style));
                break;
              default:
                card = new AudioZoneBookHorCard(this, String.valueOf(style));
                break;
            }
            card.fillData(item);
            card.setEventListener(getEventListener());
            this.cardList.add(card);
            this.cardMap.put(card.getCardId(), card);
          }
        }
      }
    } catch (JSONException e) {
      // A failure here is only printed; the page keeps the cards already added.
      e.printStackTrace();
    }
  }

  @Override
  public boolean hasFooter() {
    return true;
  }

  @Override
  public boolean isSupportRefresh() {
    return false;
  }
}
