package com.teltalin.mobile.glosbedictionary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.teltalin.mobile.glosbedictionary.events.DataProviderAvailabilityChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesStateChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhrasesListEvent;
import com.teltalin.mobile.glosbedictionary.events.InternetConnectionErrorEvent;
import com.teltalin.mobile.glosbedictionary.events.NoDataProviderAvailableEvent;
import com.teltalin.mobile.glosbedictionary.events.OfflineDatabaseErrorEvent;
import com.teltalin.mobile.glosbedictionary.events.OnScreenKeyboardHidden;
import com.teltalin.mobile.glosbedictionary.events.OnScreenKeyboardShown;
import com.teltalin.mobile.glosbedictionary.events.OutdatedDatabaseUsedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseImageClickedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhrasesFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.TranslationsListItemSelectedEvent;
import com.teltalin.mobile.glosbedictionary.fragments.HomeScreenFragment;
import com.teltalin.mobile.glosbedictionary.fragments.PhraseDetailsFragment;
import com.teltalin.mobile.glosbedictionary.fragments.PhraseImagesFragment;
import com.teltalin.mobile.glosbedictionary.fragments.SearchBoxFragment;
import com.teltalin.mobile.glosbedictionary.fragments.TranslationsListFragment;
import com.teltalin.mobile.glosbedictionary.fragments.TwoPanelListDetailsFragment;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadErrorNotEnoughSpace;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadService2;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.apache.commons.lang.StringUtils;

/**
 * Starting point of the Glosbe dictionary application. Manages the application's main ViewPager and ActionBar items.
 *
 */
public class MainGlosbeDictionaryActivity extends BaseEventBusAwareFragmentActivity {

    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private SearchBoxFragment searchBoxFragment;
    private RelativeLayout mainActivityLayout;
    private PagerTitleStrip pagerTitleStrip;
    private MenuItem switchToOnlineItem;
    private MenuItem switchToOfflineItem;
    private ViewGroup container;
    private AdView adView;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Gives the Analytics tracker a context before any exception is sent from this activity.
        EasyTracker.getInstance().setContext(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the other InfrastructureUtil calls below, including the adapter setup
        // that checks the screen size.
        InfrastructureUtil.init(this);

        // apply the app default theme to the activity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar);
        }
        setContentView(R.layout.activity_sample_view_pager);
        mainActivityLayout = (RelativeLayout) findViewById(R.id.main_activity_layout);
        pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter builds its first page set from sticky events already on the bus, so a
        // restarted activity can open with the list or details pages already present.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        container = (ViewGroup) findViewById(R.id.main_activity_layout); // main contaier view, root of the ui
        adView = (AdView) findViewById(R.id.adView); // admob ad
        searchBoxFragment = (SearchBoxFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);

        /** show/hide advertisement depending on the OS keypad visibility */
        mainActivityLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view covers the whole window and the container shrinks when the soft
                // keyboard takes space. Example: root 1280 px and container 900 px gives 380,
                // which counts as shown. This runs on every layout pass, so one of the two events
                // is posted each time.
                int heightDiff = container.getRootView().getHeight() - container.getHeight();
                if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
                    EventBusService.post(new OnScreenKeyboardShown());
                } else {
                    EventBusService.post(new OnScreenKeyboardHidden());
                }
            }
        });

        // ViewPager.OnPageChangeListener that enables title strips on some ViewPager fragments, if needed
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                updatePagerTitleStripVisibility(position, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        // show the current dictionary in the title
        updateLanguagesInTitle();

        // make sure the download service is running
        DownloadService2.ping();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the settings may have changed online or offline use meanwhile
        updateForceDictionaryOnOfflineMenuItemsVisibility();

        // handle text selection from other applications
        Intent receivedIntent = getIntent();
        String action = receivedIntent.getAction();
        String type = receivedIntent.getType();
        String sharedText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type.startsWith("text")) {
            if (StringUtils.isNotBlank(sharedText)) {
                // automatically search for the "sharedText" string
                EventBusService.postSticky(new GetPhrasesListEvent(sharedText));
                EventBusService.postSticky(new GetPhraseDetailsEvent(sharedText));
                // searched once, not again on every return to this screen
                receivedIntent.removeExtra(Intent.EXTRA_TEXT);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without this, getIntent in onResume would keep returning the intent that first started
        // the activity.
        this.setIntent(intent);
    }

    /**
     * Automatically enables or disables PagerTitleStrip for the ViewPager. If no phraseDetails are passed, stickyEvents
     * are used to get necessary information.
     * @param position ViewPager position to be used to decide, if the PagerTitleStrip should be enabled or not
     * @param phraseDetails can be null
     */
    private void updatePagerTitleStripVisibility(int position, PhraseDetails phraseDetails) {
        // Hidden first, so every path that does not turn it on leaves the strip hidden.
        pagerTitleStrip.setVisibility(View.GONE);
        // Only pages from 2 up (details and images) can have a title; pages 0 and 1 never do.
        if (position > 1) {
            // phraseDetails are not specified, get them from sticky events of EventBus
            if (phraseDetails == null) {
                Object latestStickyEvent = EventBusService.getLatestStickyEventForTypes(PhraseDetailsFetchedEvent.class,
                        GetPhraseDetailsEvent.class);
                // Only a PhraseDetailsFetchedEvent carries details. If the newest sticky event is
                // a pending GetPhraseDetailsEvent, the strip stays hidden until the fetch
                // finishes.
                if (latestStickyEvent != null && latestStickyEvent.getClass() == PhraseDetailsFetchedEvent.class) {
                    PhraseDetailsFetchedEvent event = (PhraseDetailsFetchedEvent) latestStickyEvent;
                    phraseDetails = event.getPhraseDetails();
                }
            }
            if (phraseDetails != null && phraseDetails.getImages() != null) {
                if (!phraseDetails.getImages().isEmpty()) {
                    // we have phraseDetails and we have images for it
                    // in small screen, enable pager title strip now
                    if (!InfrastructureUtil.isScreenLarge()) {
                        pagerTitleStrip.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove all crouton views from the activity
        Crouton.clearCroutonsForActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch outside the search field closes the soft keyboard. The touch is still passed
        // on afterwards.
        if (!searchBoxFragment.isEventInsideEditText(ev)) {
            InfrastructureUtil.hideSoftKeyboard(mainActivityLayout);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left and only closes the activity from page 0.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /** ActionBar menu creation */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.glosbe, menu);

        switchToOnlineItem = menu.findItem(R.id.action_switch_to_online);
        switchToOfflineItem = menu.findItem(R.id.action_switch_to_offline);
        switchToOnlineItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                InfrastructureUtil.forceOnlineDictionary();
                // the provider in use may stay the same, so no event would update the items
                updateForceDictionaryOnOfflineMenuItemsVisibility();
                // Returning true marks the click as handled.
                return true;
            }
        });
        switchToOfflineItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                InfrastructureUtil.forceOfflineDictionary();
                return true;
            }
        });
        updateForceDictionaryOnOfflineMenuItemsVisibility();

        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (settingsItem != null) {
            settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(MainGlosbeDictionaryActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
        MenuItem feedbackItem = menu.findItem(R.id.action_feedback);
        if (feedbackItem != null) {
            feedbackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@dictionary.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[GlosbeMobile] Feedback");
                    try {
                        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_send_mail)));
                    } catch (ActivityNotFoundException ex) {
                        // Shown when no activity on the device can handle the mail intent.
                        Toast.makeText(MainGlosbeDictionaryActivity.this, R.string.feedback_no_email, Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException npe) {
                        // send the error to the GA
                        EasyTracker.getTracker().sendException("NPE when trying to send feedback message", npe, false);
                    }
                    return true;
                }
            });
        }

        MenuItem flipLanguagesItem = menu.findItem(R.id.action_flip_languages);
        if (flipLanguagesItem != null) {
            flipLanguagesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    InfrastructureUtil.flipLanguages();
                    System.gc();
                    return true;
                }
            });
        }

        MenuItem changeKeyboardLayout = menu.findItem(R.id.action_change_keyboard);
        if (changeKeyboardLayout != null) {
            changeKeyboardLayout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imeManager.showInputMethodPicker();
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Hides/shows the ActionBar correctly, depending on the currently used dictionary engine type (online or offline).
     */
    private void updateForceDictionaryOnOfflineMenuItemsVisibility() {
        // The items are null until the options menu is created, while dictionary events can arrive
        // earlier.
        if (switchToOfflineItem != null && switchToOnlineItem != null) {
            // neither, unless one of the cases below holds
            switchToOfflineItem.setVisible(false);
            switchToOnlineItem.setVisible(false);
            // show "switch to offline" only if the onlineMode is turned on, not forced to offline and offline
            // dictionary is present on the device
            if (GlosbeService.getInstance().isLocalDataProviderAvailable() && !InfrastructureUtil.isOfflineDictionaryEnabled()) {
                switchToOfflineItem.setVisible(true);
                switchToOnlineItem.setVisible(false);
            }

            // show "Switch to online" only if using offline dictionary or forced to offline
            if (InfrastructureUtil.isUsingLocalDatabase() || InfrastructureUtil.isOnlineDictionaryEnabled() == false) {
                switchToOfflineItem.setVisible(false);
                switchToOnlineItem.setVisible(true);
            }
        }
    }

    /** called directly by EventBus to let the activity know that DictionariesStateChangedEvent happened */
    public void onEventMainThread(DictionariesStateChangedEvent event) {
        updateForceDictionaryOnOfflineMenuItemsVisibility();
    }

    /** called directly by EventBus to let the activity know that DictionaryChangedEvent happened */
    public void onEventMainThread(DictionaryChangedEvent event) throws GlosbeException {
        // The title first, then the refetch, so the header already names the new dictionary when
        // new results arrive.
        updateLanguagesInTitle();
        updateDisplayedDataForNewDictionary();
    }

    /** called directly by EventBus to let the activity know that DataProviderAvailabilityChangedEvent happened */
    public void onEventMainThread(DataProviderAvailabilityChangedEvent event) {
        // the switch items name the other dictionary, so they follow the one now in use
        updateForceDictionaryOnOfflineMenuItemsVisibility();
        updateLanguagesInTitle();
        updateDisplayedDataForNewDictionary();
    }

    /**
     * Shows the current dictionary name as the title, and the application name with the current dictionary location
     * as the subtitle.
     */
    public void updateLanguagesInTitle() {
        setTitle(InfrastructureUtil.getCurrentDictionaryName());

        String appName = getResources().getString(R.string.app_name);
        String currentDictionary = InfrastructureUtil.getCurrentDictionaryLocation();

        // Example: app name "Glosbe" and location "online" give the subtitle "Glosbe (online)".
        getSupportActionBar().setSubtitle(appName + " (" + currentDictionary + ")");
    }

    /**
     * called when the user selects a phrase from the translations list
     */
    public void onEvent(final TranslationsListItemSelectedEvent event) {
        EventBusService.postSticky(new GetPhraseDetailsEvent(event.getPhrase()));
    }

    /** called when this activity is notified about the phrase details must be fetched */
    public void onEventMainThread(GetPhraseDetailsEvent event) {
        if (mPager != null) {
            // Pages are rebuilt first so page 2 exists before setCurrentItem asks for it.
            mPager.getAdapter().notifyDataSetChanged();
        }
        // Large screens show details next to the list on page 1, so only small screens jump to
        // page 2. Quiet requests do not move the pager.
        if (!InfrastructureUtil.isScreenLarge() && !event.isQuiet()) {
            mPager.setCurrentItem(2);
        }
    }

    /** called when this activity is notified about the phrases list must be fetched */
    public void onEventMainThread(GetPhrasesListEvent event) {
        // A quiet request neither rebuilds the pages nor moves the pager.
        if (mPager != null && !event.isQuiet()) {
            mPager.getAdapter().notifyDataSetChanged();
            mPager.setCurrentItem(1);
        }
    }

    /** called when this activity is notified about phrase details has been fetched */
    public void onEventMainThread(PhraseDetailsFetchedEvent event) {
        if (mPager != null) {
            mPager.getAdapter().notifyDataSetChanged();

            // after fetching PhraseDetails, fetch information about images if available and display
            // PhraseTitleStrip
            updatePagerTitleStripVisibility(2, event.getPhraseDetails());
        }
    }

    /**
     * called when this activity is notified about phrases has been fetched, and if the application works in big screen
     * mode, schedule fetching of the details of the first phrase from the list.
     */
    public void onEventMainThread(PhrasesFetchedEvent event) {
        // On large screens the first phrase of a non-empty result list is opened at once. An empty
        // list requests nothing.
        if (mPager != null && InfrastructureUtil.isScreenLarge() && !event.getPhrases().second.isEmpty()) {
            EventBusService.postSticky(new GetPhraseDetailsEvent(event.getPhrases().second.get(0)));
        }
    }

    /**
     * called when this activity is notified that the user has clicked on certain image in PhraseDetails
     */
    public void onEventMainThread(PhraseImageClickedEvent event) {
        if (!InfrastructureUtil.isScreenLarge() && mPager != null && mPager.getAdapter() != null
                && mPager.getAdapter().getCount() > 3) {
            // The count check requires a separate images page (four pages, index 3). ViewPager
            // clamps an index past the end to the last page.
            mPager.setCurrentItem(4);
        }
    }

    /**
     * Displays a warning when the internet connection fails
     */
    public void onEventMainThread(InternetConnectionErrorEvent event) {
        Toast connectionErrorMessage = Toast.makeText(this, R.string.Internet_connection_error, Toast.LENGTH_LONG);
        connectionErrorMessage.setGravity(Gravity.CENTER, 0, 0);
        connectionErrorMessage.show();
    }

    /**
     * Display when there's outdated version of database used
     */
    public void onEventMainThread(OutdatedDatabaseUsedEvent event) {
        Toast connectionErrorMessage = Toast.makeText(this, R.string.New_dictionary_version_available, Toast.LENGTH_LONG);
        connectionErrorMessage.setGravity(Gravity.CENTER, 0, 0);
        connectionErrorMessage.show();
    }

    /** called when the OS keyboard becomes visible */
    public void onEventMainThread(OnScreenKeyboardShown event) {
        updateAdVisibility();
    }

    /** called when the OS keyboard is closed */
    public void onEventMainThread(OnScreenKeyboardHidden event) {
        updateAdVisibility();
    }

    /** Updates all necessary UI elements to reflect change of dictionary settings. */
    private void updateDisplayedDataForNewDictionary() {
        GetPhraseDetailsEvent lastGetPhraseDetailsEvent = EventBusService.getEventSticky(GetPhraseDetailsEvent.class);
        GetPhrasesListEvent lastGetPhrasesEvent = EventBusService.getEventSticky(GetPhrasesListEvent.class);

        if (lastGetPhraseDetailsEvent != null) {
            // Repeats the last phrase and query requests with the extra true argument and through
            // post rather than postSticky, so the current data is refetched for the new
            // dictionary.
            EventBusService.post(new GetPhraseDetailsEvent(lastGetPhraseDetailsEvent.getPhrase(), true));
        }
        if (lastGetPhrasesEvent != null) {
            EventBusService.post(new GetPhrasesListEvent(lastGetPhrasesEvent.getQuery(), true));
        }
    }

    /** show/hide advertisements depending on the OS keypad visibility */
    private void updateAdVisibility() {
        if (adView != null) {
            // The action bar height is also subtracted and the threshold is lower than the 200 px
            // one used for the keyboard events. Example: root 1280, container 1100, action bar 96
            // gives 84, so the ad stays visible.
            int heightDiff = container.getRootView().getHeight() - container.getHeight() - getSupportActionBar().getHeight();
            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private int count;
        private SparseArray<Fragment> items;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            init(); // initializes the fragments list and pages count
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String detailsTabTitle = null;
            // Returns null for pages 0 and 1, and for later pages unless the fetched details have
            // images. Page 2 is titled Details and any later page Images.
            if (position < 2) {
                // no tab titles for home page and for phrases list
                detailsTabTitle = null;
            } else {
                Object latestStickyEvent = EventBusService.getLatestStickyEventForTypes(PhraseDetailsFetchedEvent.class,
                        GetPhraseDetailsEvent.class);
                if (latestStickyEvent != null && latestStickyEvent.getClass() == PhraseDetailsFetchedEvent.class) {
                    PhraseDetailsFetchedEvent event = (PhraseDetailsFetchedEvent) latestStickyEvent;
                    PhraseDetails phraseDetails = event.getPhraseDetails();
                    if (phraseDetails != null && phraseDetails.getImages() != null) {
                        if (!phraseDetails.getImages().isEmpty()) {
                            if (position == 2) {
                                detailsTabTitle = InfrastructureUtil.getLocalizedString(R.string.Details);
                            } else {
                                detailsTabTitle = InfrastructureUtil.getLocalizedString(R.string.Images);
                            }
                        }
                    }
                }
            }
            return detailsTabTitle;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            // The fragment list and count must be rebuilt before the base class asks getCount and
            // getItem again, or the pager would use the old page set.
            this.init();
            super.notifyDataSetChanged();
        }

        /**
         * Rebuilds the page list from the sticky events on the bus. Pages are 0 home, 1 phrases
         * list, 2 phrase details and 3 images. Large screens never have more than two pages,
         * because page 1 holds the list and the details together. On small screens, three pages if
         * details were requested but not yet fetched, four only once the fetched details have at
         * least one image.
         */
        private void init() {
            // set the number of the pages depending on the sticky events saved in the bus
            boolean translationListRequested = EventBusService.getEventSticky(GetPhrasesListEvent.class) != null;
            PhraseDetails phraseDetails = null;
            // Only the newer of the two event types counts. If a GetPhraseDetailsEvent is newer
            // than the last fetched details, those details belong to an older phrase and are
            // ignored.
            Object latestStickyEvent = EventBusService.getLatestStickyEventForTypes(PhraseDetailsFetchedEvent.class,
                    GetPhraseDetailsEvent.class);
            boolean phraseDetailsRequested = latestStickyEvent != null;
            if (latestStickyEvent != null && latestStickyEvent.getClass() == PhraseDetailsFetchedEvent.class) {
                PhraseDetailsFetchedEvent event = (PhraseDetailsFetchedEvent) latestStickyEvent;
                phraseDetails = event.getPhraseDetails();
            }

            // A new SparseArray with new fragment instances on every rebuild; getItem hands out
            // whichever instance is stored for that position.
            items = new SparseArray<Fragment>();
            if (InfrastructureUtil.isScreenLarge()) {
                if (!translationListRequested) {
                    count = 1;
                    items.put(0, new HomeScreenFragment());
                } else {
                    count = 2;
                    items.put(0, new HomeScreenFragment());
                    items.put(1, new TwoPanelListDetailsFragment());
                }
            } else {
                if (!translationListRequested) {
                    count = 1;
                    items.put(0, new HomeScreenFragment());
                } else {
                    if (!phraseDetailsRequested) {
                        count = 2;
                        items.put(0, new HomeScreenFragment());
                        items.put(1, new TranslationsListFragment());
                    } else {
                        // Images are checked for null before this point elsewhere but not here;
                        // fetched details are expected to carry an image list.
                        if (phraseDetails != null && !phraseDetails.getImages().isEmpty()) {
                            count = 4;
                            items.put(0, new HomeScreenFragment());
                            items.put(1, new TranslationsListFragment());
                            items.put(2, new PhraseDetailsFragment());
                            items.put(3, new PhraseImagesFragment());
                        } else {
                            count = 3;
                            items.put(0, new HomeScreenFragment());
                            items.put(1, new TranslationsListFragment());
                            items.put(2, new PhraseDetailsFragment());
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(NoDataProviderAvailableEvent ndpae) {
        Crouton.makeText(this, R.string.No_data_source_available_connect_or_download, Style.ALERT).show();
    }

    public void onEventMainThread(OfflineDatabaseErrorEvent event) {
        Crouton.makeText(this, R.string.Cant_open_offline_dictionary_please_dowload_once_again, Style.ALERT).show();
    }

    public void onEventMainThread(DownloadErrorNotEnoughSpace e) {
        Crouton.makeText(this, R.string.Not_enough_disk_space, Style.ALERT).show();
    }
}
