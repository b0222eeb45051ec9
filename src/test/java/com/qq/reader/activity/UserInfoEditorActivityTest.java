/*
 * Tests the profile editor with user 2143 signed in against the stub server. One test passes a
 * UserEditorInfo in the intent and edits the signature through its dialog. It then checks the
 * shown text, the stub's stored user and the result intent. The other test reaches the editor
 * through a URL with no name or signature and checks that both edit dialogs start empty.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile editor against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditorActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        signIn("2143");
    }

    @Test
    public void aSavedSignatureIsWhatTheServerReturns() throws Exception {
        UserEditorInfo info = new UserEditorInfo();
        info.setName("读者");
        info.setSignature("旧签名");
        // The editor reads its starting values from the key_user_info extra.
        Intent intent = new Intent().putExtra("key_user_info", info);
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class, intent).setup().get();
        TextView shown = editor.findViewById(R.id.user_signature);
        assertEquals("旧签名", shown.getText().toString());

        editor.findViewById(R.id.user_signature_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_center_sign_et)).setText("  每天读一本好书 ");
        dialog.findViewById(R.id.user_center_sign_commit).performClick();
        waitFor(() -> shown.getText().toString().equals("每天读一本好书"));
        // The stub's record is looked up by the user id of the last editSignature request, so the
        // check covers what the server stored, not only the screen.
        assertEquals("每天读一本好书", server.data().user(server.lastRequest("/user/editSignature").userId()).optString("signature"));

        editor.finish();
        // Finishing sets the result, and the edited info comes back under _key with the new
        // signature.
        UserEditorInfo back = shadowOf(editor).getResultIntent().getParcelableExtra("_key");
        assertEquals("每天读一本好书", back.getSignature());
    }

    @Test
    public void withoutANameOrSignatureTheirEditDialogsOpenEmpty() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/userinfoeditor?gender=1"));
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.user_signature_container).performClick();
        Dialog signature = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) signature.findViewById(R.id.user_center_sign_et)).getText().toString());
        signature.findViewById(R.id.user_center_sign_cancel).performClick();

        editor.findViewById(R.id.user_name_container).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // The name dialog uses the same user_center_sign_et id, so both checks read that field id
        // from different dialogs.
        assertEquals("", ((EditText) name.findViewById(R.id.user_center_sign_et)).getText().toString());
    }
}
