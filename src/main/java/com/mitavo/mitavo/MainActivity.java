/*
 * Hosts the app's single screen, a navigation drawer whose menu choices swap fragments into the
 * flContent container. The ActionBarDrawerToggle listens to the drawer and also handles taps on
 * the action bar's home button. On first creation the start fragment depends on the stored U_EMAIL
 * preference: home if it is non-empty, login otherwise. Every fragment change goes through show,
 * which empties the back stack before replacing the current fragment.
 */
package com.mitavo.mitavo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        // No Toolbar is passed, so the toggle drives the action bar's home button; that is why up
        // is enabled next and syncState sets the drawer indicator to match the drawer's current
        // state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // On recreation the FragmentManager restores the previous fragment itself, so adding one
        // here would put a second fragment over it.
        if (savedInstanceState == null) {
            // A missing key falls back to "", so a user who never registered and one with an empty
            // saved address both get the login screen.
            boolean registered = !TextUtils.isEmpty(PrefUtils.getFromPrefs(this, "U_EMAIL", ""));
            show(registered ? new Fragment_Home() : new Fragment_login());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Each choice builds a new fragment instance; an unknown id returns false before the
        // drawer is closed, so the drawer stays open.
        if (id == R.id.nav_home) show(new Fragment_Home());
        else if (id == R.id.nav_add_c) show(new Fragment_add_c());
        else if (id == R.id.nav_add_p) show(new Fragment_add_p());
        else if (id == R.id.nav_about) show(new Fragment_AboutUs());
        else return false;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry, and
     * the replace is not added to the stack, so back leaves the activity instead of returning to
     * an earlier screen.
     */
    void show(Fragment fragment) {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }
}
