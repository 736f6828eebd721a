/*
 * Shows the home screen: a three-column grid of menu entries fetched from the v2/Menu endpoint,
 * site, Facebook and Instagram shortcut icons, and an optional school logo. onCreate wires the
 * views and a notification receiver, and sends the user to LoginActivity when no login is stored.
 * onResume, the reload button and each received notification call loadViewData, which checks terms
 * acceptance and reloads both the menu and the logo. The menu JSON passes through
 * checkMenuAndClear, which drops excluded entries, stores each entry's label in resourceStorage
 * for other screens, and moves shortcut entries out of the grid onto the top icons.
 * currentMediaCount carries media notifications counted since the last resume into the menu badge.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MenuItemAdapter;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.fcm.TellmeMessageData;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;
import br.com.welronor.agendatellme.fcm.TellmeNotificationRegister;
import br.com.welronor.agendatellme.holders.MenuItemHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerImageViewHack;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.util.BitmapHelper;
import br.com.welronor.agendatellme.util.ChangeBackgroudListener;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.ThemeHelper;
import br.com.welronor.agendatellme.util.UriBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends ApiActivity {
    private static final int COLUMNS_MENU_COUNT = 3;
    /**
     * Functionality ids that never appear in the grid; checkMenuAndClear skips them before any
     * other handling, so their labels are not stored and they cannot become top icons.
     */
    private static final HashSet<Integer> EXCLUDED_FUNCTIONALITIES = new HashSet<>();

    static {
        EXCLUDED_FUNCTIONALITIES.add(13);//Sair
    }

    private MenuItemAdapter menuItemAdapter;
    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView siteButton;
    private ImageView schoolLogo;
    private ImageView settingsButton;
    private AppCompatButton reloadMenuButton;
    private ContainerStorage containerStorage;
    private ConfigHelper configHelper;
    /**
     * Number of InfoMessage notifications received since the last onResume; reset to zero there
     * and used as a fallback badge count for functionality 7.
     */
    private int currentMediaCount;

    @Override
    protected void setAppTheme() {
        setTheme(ThemeHelper.getFullscreenTheme(getActivityContext()));
    }

    @Override
    protected void changeTitle() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        containerStorage = new ContainerStorage(context);
        configHelper = new ConfigHelper(context);

        facebookButton = findViewById(R.id.facebook_button);
        // The shortcut icons start hidden and only become visible when checkMenuAndClear finds a
        // matching menu entry.
        facebookButton.setVisibility(View.GONE);
        instagramButton = findViewById(R.id.instagram_button);
        instagramButton.setVisibility(View.GONE);
        siteButton = findViewById(R.id.site_button);
        siteButton.setVisibility(View.GONE);
        registerNotificationMessage();

        menuItemAdapter = new MenuItemAdapter(getActivityContext());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivityContext(), COLUMNS_MENU_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(menuItemAdapter);

        schoolLogo = findViewById(R.id.school_logo);

        settingsButton = findViewById(R.id.config_button);
        settingsButton.setOnClickListener(new ChangeBackgroudListener(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivityContext(), SettingsActivity.class);
                startActivity(intent);
            }
        }));

        reloadMenuButton = findViewById(R.id.send_button);
        reloadMenuButton.setOnClickListener(onClickReloadButton);

        // On each broadcast the whole view is reloaded; an InfoMessage first bumps
        // currentMediaCount so the reloaded functionality 7 entry can show it. For example, two
        // such messages since resume and a server count of 0 give a badge of 2.
        notificationReceiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                TellmeMessageData messageData = new TellmeMessageData(intent.getExtras());
                if (messageData.getMessageTypeAsInt() == TellmeMessageType.InfoMessage.ordinal())
                    currentMediaCount++;
                loadViewData();
            }
        };

        // With no stored login the task is cleared and LoginActivity starts as its only screen, so
        // back cannot return here.
        if (userLoginsStorage.getListUserLogins().isEmpty()) {
            Intent intent = new Intent(getActivityContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private final View.OnClickListener onClickReloadButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadViewData();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before loading so the badge fallback counts only notifications received while this
        // screen has been in front again.
        currentMediaCount = 0;
        loadViewData();
    }

    /**
     * Any exception from the registration is shown in a dialog rather than escaping from onCreate.
     */
    private void registerNotificationMessage() {
        try {
            TellmeNotificationRegister tellmeNotificationRegister = new TellmeNotificationRegister(mApi, getApplicationContext());
            tellmeNotificationRegister.register();
        } catch (Exception e) {
            DialogBuilder.showDialog(this.getActivityContext(), "Error!", e.getMessage());
        }
    }

    /**
     * Starts up to three requests: a terms check when terms are not yet accepted locally, the menu
     * request and the logo load. None waits for another's result, so the menu can still load while
     * TermsActivity is being opened.
     */
    private void loadViewData() {
        if (!areTermsAccepted()) {
            mApi.get("v2/terms/get-accepted-terms", new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
                @Override
                public void onSuccess(String result) {
                    // Only the exact body "true" marks terms as accepted locally, which skips this
                    // request on later loads; any other body opens TermsActivity.
                    if (result.equals("true"))
                        userPreferenceStorage.acceptTerms(true);
                    else {
                        Intent intent = new Intent(getActivityContext(), TermsActivity.class);
                        getActivityContext().startActivity(intent);
                    }
                }
            });
        }

        HttpRequestParams queryParameter = new HttpRequestParams();
        final int CONTAINER_ID = 19;
        queryParameter.put("f", CONTAINER_ID);
        queryParameter.put("v", 6);
        mApi.get("v2/Menu", queryParameter, new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                Type listType = new TypeToken<ArrayList<MobileMenuEntry>>() {
                }.getType();
                // The TypeToken keeps the element type of the generic list, so Gson builds
                // MobileMenuEntry objects instead of plain maps.
                ArrayList<MobileMenuEntry> listMenuItem = gson.fromJson(result, listType);
                listMenuItem = checkMenuAndClear(listMenuItem);
                // A successful menu load hides the reload button that an earlier menu or logo
                // failure may have shown.
                reloadMenuButton.setVisibility(View.GONE);
                menuItemAdapter.setData(listMenuItem);
            }

            @Override
            public void onFailure(int statusCode, String result, Throwable error) {
                // Only failures other than 401 show the connection error and offer a manual retry
                // through reloadMenuButton.
                if (statusCode == 401)
                    return;

                Snackbar.make(settingsButton, R.string.error_internet, Snackbar.LENGTH_LONG).show();
                reloadMenuButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });

        loadSchoolLogo();
    }

    /**
     * Builds the click handler for a shortcut icon from the entry's resource. A null url makes the
     * click do nothing; a url accepted by isIntegration opens in the in-app web view, and any
     * other is turned into a Uri and handed to the system with ACTION_VIEW.
     */
    private ChangeBackgroudListener getClickUrlListener(final String url) {
        return new ChangeBackgroudListener(new Runnable() {
            @Override
            public void run() {
                if (url == null) return;

                if (isIntegration(url)) {
                    openWebView(url, true, false);
                } else {
                    Uri uri = UriBuilder.buildUriForIntent(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs only for login containers. The bundled logo is shown first, then a cached PNG named
     * after the school is preferred, and SchoolUrl is downloaded only when no usable cache exists.
     * For a school name of Alpha the cache file is SchoolLogoAlpha.png.
     */
    private void loadSchoolLogo() {
        if (!configHelper.isLoginContainer) return;

        schoolLogo.setImageResource(R.drawable.school_logo);
        final Context mContext = getApplicationContext();
        String schoolName = containerStorage.get("SchoolName");
        if (schoolName == null || schoolName.equals(""))
            return;

        final String fileName = "SchoolLogo" + schoolName + ".png";
        // The cache is used only when the SchoolUrlLoaded flag is set and the file still exists,
        // so a deleted file leads to a new download.
        if (containerStorage.getBoolean("SchoolUrlLoaded") && BitmapHelper.exist(getApplicationContext(), fileName)) {
            Bitmap bitmap = BitmapHelper.load(mContext, fileName);
            schoolLogo.setImageBitmap(bitmap);
            return;
        }

        String schoolUrl = containerStorage.get("SchoolUrl");
        if (schoolUrl == null || schoolUrl.equals(""))
            return;

        // The placeholder is cleared while the download runs.
        schoolLogo.setImageBitmap(null);
        mApi.getOutsideApi(schoolUrl, new AsyncHttpResponseHandlerImageViewHack(schoolLogo) {
            @Override
            public void onSuccess(int statusCode, byte[] result, List<String> cookies) {
                super.onSuccess(statusCode, result, cookies);

                Bitmap schoolLogoBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                // Bytes that cannot be decoded give a null bitmap; then nothing is saved and the
                // flag stays unset, so the next load tries the download again.
                if (schoolLogoBitmap != null) {
                    imageView.setImageBitmap(schoolLogoBitmap);
                    BitmapHelper.save(mContext, schoolLogoBitmap, fileName);
                    containerStorage.put("SchoolUrlLoaded", true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the bundled logo returns and the same reload button as for the menu
                // is offered, since loadViewData retries both.
                schoolLogo.setImageResource(R.drawable.school_logo);
                Snackbar.make(settingsButton, R.string.error_internet, Snackbar.LENGTH_LONG).show();
                reloadMenuButton.setVisibility(View.VISIBLE);

                super.onFailure(error, content);
            }
        });
    }

    /**
     * Filters the parsed menu into the entries shown in the grid. The top icons and the favorite
     * flag are reset first so each reload reflects only the current menu. An entry is then skipped
     * when excluded or when it has functionality 0 and a label starting with "Novo App"; otherwise
     * its label is stored and it is kept only when configButtonsTopMenu returns true.
     */
    private ArrayList<MobileMenuEntry> checkMenuAndClear(ArrayList<MobileMenuEntry> listMenuItem) {
        ArrayList<MobileMenuEntry> listMobileMenuEntryFinal = new ArrayList<>();
        FavoriteActivity.hasFavoriteFunctionaty = false;
        facebookButton.setVisibility(View.GONE);
        instagramButton.setVisibility(View.GONE);
        siteButton.setVisibility(View.GONE);

        for (MobileMenuEntry mobileMenuEntry : listMenuItem) {
            if (EXCLUDED_FUNCTIONALITIES.contains(mobileMenuEntry.functionalityId))
                continue;

            if (mobileMenuEntry.functionalityId == 0 && mobileMenuEntry.label.startsWith("Novo App")) {
                continue;
            }

            setLabelTitle(mobileMenuEntry);
            if (configButtonsTopMenu(mobileMenuEntry))
                listMobileMenuEntryFinal.add(mobileMenuEntry);

            // The badge is set after the entry is added; the list holds the same object, so the
            // change still reaches the grid.
            if (mobileMenuEntry.functionalityId == 7) {
                // Without a count from the server, show the media notifications received since resume
                if (mobileMenuEntry.uncheckCount == 0) {
                    mobileMenuEntry.uncheckCount = currentMediaCount;
                }
            }
        }

        return listMobileMenuEntryFinal;
    }

    /**
     * Returns whether an entry stays in the grid and wires the top icons as a side effect.
     * Facebook, Instagram and 1000 entries leave the grid, and a later Facebook or Instagram entry
     * replaces the earlier click target. For functionality 0, only the first entry whose iconId is
     * also 0 becomes the site icon; later ones and those with another icon stay in the grid.
     * Functionality 16 stays and also sets FavoriteActivity.hasFavoriteFunctionaty.
     */
    private boolean configButtonsTopMenu(MobileMenuEntry m) {
        switch (m.functionalityId) {
            case 16:
                FavoriteActivity.hasFavoriteFunctionaty = true;
                return true;
            case 0: //LOGO DO APP - SITE
                if (m.iconId != m.functionalityId)
                    return true;
                if (siteButton.getVisibility() == View.VISIBLE){
                    return true;
                }else {
                        siteButton.setVisibility(View.VISIBLE);
                        siteButton.setOnClickListener(getClickUrlListener(m.resource));
                        return false;
                }
            case 1:// Facebook
                facebookButton.setVisibility(View.VISIBLE);
                facebookButton.setOnClickListener(getClickUrlListener(m.resource));
                return false;
            case 2:// Instagram
                instagramButton.setVisibility(View.VISIBLE);
                instagramButton.setOnClickListener(getClickUrlListener(m.resource));
                return false;
            case 1000: // Exibir/Filtrar/Configurar notificações
                return false;
        }

        return true;
    }

    /**
     * Stores the label from MenuItemHolder.getLabel under a resource key chosen by functionality
     * id, so other screens can read their title from resourceStorage; ids not listed store
     * nothing.
     */
    private void setLabelTitle(MobileMenuEntry m) {
        String label = MenuItemHolder.getLabel(this, m);

        switch (m.functionalityId) {
            case 1000:
                resourceStorage.put("settings_title", label);
                break;
            case 3:
                resourceStorage.put("daily_routine_title", label);
                break;
            case 4:
                resourceStorage.put("teacher_title", label);
                break;
            case 5:
                resourceStorage.put("coordinator_title", label);
                break;
            case 6:
                resourceStorage.put("absence_title", label);
                break;
            case 7:
                resourceStorage.put("media_title", label);
                // For the media entry its resource is stored too, under extra_hasPDF.
                resourceStorage.put("extra_hasPDF", m.resource);
                break;
            case 8:
                resourceStorage.put("checkin_title", label);
                break;
            case 9:
                resourceStorage.put("reportCard_title", label);
                break;
            case 11:
                resourceStorage.put("financial_title", label);
                break;
            case 14:
                resourceStorage.put("calendar_title", label);
                break;
            case 15:
                resourceStorage.put("opinion_poll_title", label);
                break;
            case 16:
                resourceStorage.put("favorities_title", label);
                break;
            case 19:
                resourceStorage.put("contract_title", label);
                break;
            case 22:
                resourceStorage.put("title_activity_daily_poll", label);
                break;
        }
    }
}
