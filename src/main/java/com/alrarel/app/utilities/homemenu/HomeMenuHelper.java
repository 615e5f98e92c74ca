/*
 * Builds and handles the home-screen overflow menu for e-wallet users. inflateMenu inflates the
 * menu only for those users. It hides the language item when the member's country has fewer than
 * two supported languages, and it appends the referral bonus text to the refer title. It also
 * stores the activity that itemSelected later uses to start screens and dialogs, so inflateMenu
 * must have run for an e-wallet user before itemSelected is called. Each handled item opens its
 * screen and then counts an overflow-menu click tagged with that item.
 */
package com.alrarel.app.utilities.homemenu;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Map;

public class HomeMenuHelper {

    private AlraRelApplication alraRelApplication;
    /**
     * Set only by inflateMenu for an e-wallet user; itemSelected uses it as the context for every
     * intent, dialog and wallet launch.
     */
    private BaseAlraRelActionBarActivity activity;

    public HomeMenuHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Inflates the home menu for e-wallet users.
     */
    public boolean inflateMenu(BaseAlraRelActionBarActivity activity, Menu menu) {
        // Non-e-wallet users get false, nothing is inflated and the stored activity is left
        // unchanged.
        if(alraRelApplication.getEWalletHelper().isEWalletUser()) {
            this.activity = activity;

            String countryIso = alraRelApplication.getLocaleManager().getMemberCountry();
            Map<String, String> availableLanguages = CountryLanguageMapper.getSupportedLanguages(alraRelApplication, countryIso);

            activity.getMenuInflater().inflate(R.menu.home_menu, menu);

            // With zero or one supported language there is nothing to switch to, so the item is
            // hidden; two or more keep it visible.
            if (availableLanguages.size() < 2) {
                menu.findItem(R.id.language_menu_item).setVisible(false);
            }

            String narBonusText = alraRelApplication.getShareManager().getNarBonusString(true);
            if (!Strings.isBlank(narBonusText)) {
                // With a bonus text, the title becomes the refer string, a space and the bonus; a
                // blank bonus keeps the title from the menu resource.
                menu.findItem(R.id.refer_menu_item).setTitle(String.format("%s %s",
                    alraRelApplication.getString(R.string.refer), narBonusText));
            }

            return true;
        }

        return false;
    }

    /**
     * Handles clicks on the home menu.
     */
    public boolean itemSelected(MenuItem item) {
        Client alraRelClient = alraRelApplication.getAlraRelClient();

        // Unknown ids fall through the switch and still return true, reporting the click as
        // handled.
        switch (item.getItemId()) {
            case R.id.refer_menu_item:
                Intent inviteIntent = new Intent(activity, alraRelApplication.getShareManager().getShareActivityClass());
                activity.startActivity(inviteIntent);

                alraRelClient.count(
                        alraRelApplication.getString(R.string.k2_overflow_menu_click),
                        alraRelApplication.getString(R.string.k3_refer));

                break;
            case R.id.my_account_menu_item:
                WalletSDK.startWallet(activity);

                alraRelClient.count(
                        alraRelApplication.getString(R.string.k2_overflow_menu_click),
                        alraRelApplication.getString(R.string.k3_my_account));

                break;
            case R.id.language_menu_item:
                String language = alraRelApplication.getLocaleManager().getMemberLanguage();
                String coutryIso = alraRelApplication.getLocaleManager().getMemberCountry();

                alraRelApplication.getSettingsHelper().showSelectLanguageDialog(language, coutryIso, activity);

                alraRelClient.count(
                        alraRelApplication.getString(R.string.k2_overflow_menu_click),
                        alraRelApplication.getString(R.string.k3_language_selection));

                break;
            case R.id.help_menu_item:
                Intent helpIntent = new Intent(Intent.ACTION_VIEW);
                // The FAQ link comes from a string resource and is opened through an ACTION_VIEW
                // intent for that URI.
                helpIntent.setData(Uri.parse(activity.getText(R.string.link_faq_default).toString()));

                activity.startActivity(helpIntent);

                alraRelClient.count(
                        alraRelApplication.getString(R.string.k2_overflow_menu_click),
                        alraRelApplication.getString(R.string.k3_help));

                break;
        }

        return true;
    }

    /**
     * Clears the stored last offer load time so the offers are reloaded next time.
     */
    public void forceOfferRefresh() {
        // The key is removed rather than overwritten, so the next read finds no stored time at
        // all; apply() writes the change asynchronously.
        alraRelApplication.getSharedPreferences().edit().remove("com.alrarel.app.last_offer_load_time").apply();
    }
}
