/*
 * Loads the audio zone's more-books list page: each entry of the response's "lbookList" array
 * becomes its own AudioZoneMoreBookListCard with type "5", given the page's event listener and
 * registered in cardList and cardMap. It differs from AudioZoneMoreBookPage6 only in its
 * NativeListPage base and its card type string.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeListPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioZoneMoreBookPage5 extends NativeListPage {
  public AudioZoneMoreBookPage5(Bundle bundle) {
    super(bundle);
  }

  /** The audio zone's more books of the card that opened the page (its KEY_ACTIONTAG). */
  @Override
  public String buildUrl(Bundle bundle) {
    // BookClubJump builds the request from the bundle, the configured server and the
    // audio/moreBook? path.
    return new BookClubJump(bundle).buildUrl(AppConfig2.serverUrl, "audio/moreBook?");
  }

  @Override
  protected void loadCards(JSONObject json) {
    try {
      JSONArray bookArray = json.optJSONArray("lbookList");
      // A missing or empty array leaves the page with no cards.
      if ((bookArray != null) && (bookArray.length() > 0 )) {
        for (int i = 0; i < bookArray.length(); i++) {
          JSONObject bookJson = bookArray.optJSONObject(i);
          BaseCard card = new AudioZoneMoreBookListCard(this, String.valueOf( 5));
          card.fillData(bookJson);
          card.setEventListener(getEventListener());
          this.cardList.add(card);
          this.cardMap.put(card.getCardId(), card);
        }
      }
    } catch (Exception e) {
      // Any exception ends the loop, but the cards added before it stay.
      e.printStackTrace();
    }
  }

  @Override
  public boolean isSupportRefresh() {
    return false;
  }
}
