/*
 * Shows four coordinate conversion screens as swipeable tabs, each one a fragment built by
 * position. Before any view is inflated, it sets up ViewPump with a Calligraphy default font and
 * applies the theme named in the MyPrefs preferences. attachBaseContext wraps the context so that
 * inflation passes through ViewPump. Tab titles and the adapter's fragments are matched by
 * position 0 to 3.
 */
package com.bradebex.pointcompass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

public class ActivityConvert extends FragmentActivity
{
    DemoCollectionAdapter demoCollectionAdapter;
    ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before setContentView so the font interceptor is in place when the layout is
        // inflated; R.attr.fontPath lets a single view name its own font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("grammatoseira.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // The key is the Theme constant, whose text is light_blue, and a missing entry also falls
        // back to light_blue.
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        String theme = settings.getString(Theme,Theme);
        Objects.requireNonNull(theme);
        // setTheme must run before setContentView to affect the inflated views; a name that
        // matches no case leaves the activity's declared theme.
        switch (theme) {
            case "light_blue":
                setTheme(R.style.light_blue);
                break;
            case "purple":
                setTheme(R.style.purple);
                break;
            case "red":
                setTheme(R.style.red);
                break;
            case "orange":
                setTheme(R.style.orange);
                break;
            case "yellow":
                setTheme(R.style.yellow);
                break;
            case "pink":
                setTheme(R.style.pink);
                break;
            case "light_green":
                setTheme(R.style.light_green);
                break;
            case "dark_blue":
                setTheme(R.style.dark_blue);
                break;
            case "dark_green":
                setTheme(R.style.dark_green);
                break;
            case "brown":
                setTheme(R.style.brown);
                break;
            case "grey":
                setTheme(R.style.grey);
                break;
        }

        setContentView(R.layout.toolbar_convert);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The adapter supplies the pages, and the mediator below labels one tab for each of its
        // positions.
        demoCollectionAdapter = new DemoCollectionAdapter(this);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(demoCollectionAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // attach links the tabs and the pager, so tapping a tab changes the page and swiping
        // changes the selected tab.
        new TabLayoutMediator(tabLayout, viewPager,  new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch(position) {
                    case 0:
                        tab.setText("DD");
                        break;
                    case 1:
                        tab.setText("DM");
                        break;
                    case 2:
                        tab.setText("DMS");
                        break;
                    case 3:
                        // Only the fourth title comes from a string resource; the first three are
                        // fixed text.
                        tab.setText(getResources().getString(R.string.egsa_text));
                        break;
                }
            }
        }).attach();
    }

    /**
     * Closes the activity, the same as the toolbar's navigation button.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds pages on demand for ViewPager2; its positions, its count and the tab titles must stay
     * in the same order.
     */
    public static class DemoCollectionAdapter extends FragmentStateAdapter {
        public DemoCollectionAdapter(ActivityConvert c) {
            super(c);
        }

        @NonNull
        @Override
        public Fragment createFragment(int i) {
            // Positions 0 to 3 give the DD, DM, DMS and EGSA fragments; ViewPager2 asks only for
            // positions below getItemCount.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new FragmentConvertDD();
                    break;
                case 1:
                    fragment = new FragmentConvertDM();
                    break;
                case 2:
                    fragment = new FragmentConvertDMS();
                    break;
                case 3:
                    fragment = new FragmentConvertEGSA();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Must equal the number of cases in createFragment and in onConfigureTab.
            return 4;
        }
    }

    /**
     * Theme is used both as the preference key and as its default value.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Theme = "light_blue";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate runs, lets ViewPump intercept every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
