/*
 * Drives the splash activity, the privacy dialog, WebActivity and the loading dialog under
 * Robolectric, asserting on views, toasts and started intents. The splash tests check the two
 * paths: no saved agreement shows the dialog, while a saved IS_AGREE_PRIVACY goes straight to the
 * game's activity. tapPolicyLink is shared by the link test to find and tap the single clickable
 * span in the dialog text.
 */
package com.lanrenia.sdk.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenia.sdk.market.app.WebActivity;
import com.lanrenia.sdk.market.app.dialog.PrivacyDialog;
import com.lanrenia.sdk.market.core.HttpAgent;
import com.lanrenia.sdk.market.util.DialogUtils;
import com.lanrenia.sdk.market.util.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The splash, the privacy dialog, the web page and the loading dialog, with the shipped resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private ChannelSplashActivity launchSplash() {
        // setup() runs create, start and resume. The assert checks that the splash image resource
        // actually loaded.
        ActivityController<ChannelSplashActivity> controller = Robolectric.buildActivity(ChannelSplashActivity.class).setup();
        ImageView image = controller.get().findViewById(R.id.at_splash_img);
        assertNotNull(image.getDrawable());
        // Advancing the paused looper clock by 2 seconds runs tasks the splash posted with a delay
        // up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    @Test
    public void agreeingStartsTheGameAndRefusingKeepsTheDialog() {
        ChannelSplashActivity activity = launchSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.mix_tv_privacy_refuse).performClick();
        // Refusing only shows a toast. The dialog stays up and no activity starts, which the null
        // next-started intent confirms.
        assertEquals("需要同意协议才能继续游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.mix_tv_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity consumes the intent, so this reads the one started by the agree
        // click.
        assertEquals("com.example.game.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAgreementGoesStraightToTheGame() {
        // Saving the agreement before launch leaves the splash no reason to show the dialog.
        SPUtil.save(Robolectric.buildActivity(Activity.class).get().getApplicationContext(), HttpAgent.IS_AGREE_PRIVACY, true);
        ChannelSplashActivity activity = launchSplash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.example.game.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void tapPolicyLink(PrivacyDialog dialog) {
        TextView describe = dialog.findViewById(R.id.mix_tv_privacy_describe);
        Spanned text = (Spanned) describe.getText();
        // Exactly one ClickableSpan must exist, and it must cover the policy title. onClick is
        // then called directly, as a tap on it would.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《服务及隐私政策协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(describe);
    }

    @Test
    public void policyLinkOpensTheWebPageOrToastsABadUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = new PrivacyDialog(activity, "https://example.com/p", null);
        dialog.show();
        tapPolicyLink(dialog);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/p", web.getStringExtra("WEB_URL"));

        // Each of these three inputs must start nothing and toast the error text with the input
        // appended.
        for (String url : new String[]{"1", "", "null"}) {
            dialog = new PrivacyDialog(activity, url, null);
            dialog.show();
            tapPolicyLink(dialog);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("隐私协议链接错误：" + url, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webPageLoadsFollowsProgressAndCloses() {
        Intent intent = new Intent().putExtra("WEB_URL", "https://example.com/p");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is read as the first child of mix_web_container rather than by id.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.mix_web_container)).getChildAt(0);
        assertEquals("https://example.com/p", shadowOf(webView).getLastLoadedUrl());
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        // Driving the chrome client by hand: at 40 the bar shows 40 and stays visible, and at 100
        // it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
        activity.findViewById(R.id.mix_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogOpensWithItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = DialogUtils.createLoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The layout is the first child of the content view, and its second child (index 1) is the
        // text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("加载中…", ((TextView) layout.getChildAt(1)).getText().toString());
        // MixSDK_Loading_Dialog turns off the dim that the dialog theme has
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
