/*
 * Hosts a bottom navigation bar whose test, contacts and home items each swap a fresh fragment
 * into contentContainer. The menu id of the current destination lives in mSelectedItem, which
 * drives back handling and is saved and restored across recreation. Back from any destination
 * other than home returns to home, and from home behaves normally. When the test fragment reports
 * a finished quiz, its results fragment replaces the content without a back stack entry.
 */
package com.welsania.mchat;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsania.mchat.fragments.ContactsFragment;
import com.welsania.mchat.fragments.HomeFragment;
import com.welsania.mchat.fragments.TestFragment;
import com.welsania.mchat.fragments.TestResultsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity implements TestFragment.Callbacks {
  private BottomNavigationView bnv;
  /**
   * Menu id of the current destination; after a quiz finishes it still holds the test id, so back
   * returns home.
   */
  private int mSelectedItem;
  private StringBuilder menuTitles;

  private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
    = new BottomNavigationView.OnNavigationItemSelectedListener() {

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
      selectFragmentForItem(item);
      // Returning true lets the bar show the tapped item as selected.
      return true;
    }
  };

  private void selectFragmentForItem(MenuItem item) {
    Fragment fragment;
    mSelectedItem = item.getItemId();
    // Any id other than test or contacts falls through to home.
    switch (mSelectedItem) {
      case R.id.navigation_test:
        fragment = TestFragment.newInstance();
        break;
      case R.id.navigation_contacts:
        fragment = ContactsFragment.newInstance();
        break;
      case R.id.navigation_home:
      default:
        fragment = HomeFragment.newInstance();
    }
    menuTitles = new StringBuilder ();
    // Rebuilds the newline-separated title list and marks only the chosen item as checked.
    for (int i = 0; i < bnv.getMenu().size(); i++)  {
      MenuItem mi = bnv.getMenu().getItem(i);
      menuTitles.append(mi.getTitle()).append("\n");
      mi.setChecked (mi.getItemId() == mSelectedItem);
    }
    setActionBarTitle(item.getTitle());
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Replace removes whatever fragment the container held; a new fragment's tag is null because
    // it has not been added yet.
    transaction.replace(R.id.contentContainer, fragment, fragment.getTag());
    transaction.commit();
  }

  private void setActionBarTitle(CharSequence title) {
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setTitle(title);
    }
  }

  /**
   * Matches by title text against the title_home string, not by id, and returns null when no title
   * matches.
   */
  private MenuItem findHomeItem() {
    Menu menu = bnv.getMenu();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.getTitle().toString().equals(getString(R.string.title_home))) {
        return item;
      }
    }
    return null;
  }

  private void showHomeFragment() {
    MenuItem homeItem = findHomeItem();
    mSelectedItem = homeItem.getItemId();
    setActionBarTitle(homeItem.getTitle());
    Fragment fragment = HomeFragment.newInstance();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.contentContainer, fragment, fragment.getTag());
    transaction.commit();
    // Highlights the home item in the bar to match the fragment just shown.
    bnv.setSelectedItemId(mSelectedItem);
  }

  @Override
  public void onQuizFinished(int[] results) {
    // The quiz results are handed unchanged to the results fragment.
    Fragment fragment = TestResultsFragment.newInstance(results);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.contentContainer, fragment, fragment.getTag());
    transaction.commit(); // no back stack
    // The bar item is not changed, so the title has to be set here by hand.
    setActionBarTitle(getString(R.string.title_activity_test_results));
  }

  @Override
  public void onBackPressed() {
    // In addition to normal back behavior, return on all fragments
    // goes to home fragment

    // Check if current fragment is home
    if (mSelectedItem != R.id.navigation_home) {
      // For example, on contacts, back shows home; a second back then reaches the default
      // handling.
      showHomeFragment();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    bnv = findViewById(R.id.navigation);
    bnv.setOnNavigationItemSelectedListener
      (mOnNavigationItemSelectedListener);

    if (savedInstanceState != null) {
      // Falls back to 0 when the key is missing.
      mSelectedItem = savedInstanceState.getInt("arg_selected_item", 0);
      MenuItem selectedItem
        = bnv.getMenu().findItem(mSelectedItem);
      // A fragment restored by the fragment manager keeps its state; only its title is set again.
      Fragment restored = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
      // No fragment in the container means nothing was restored, so the saved item's fragment is
      // built again.
      if (restored == null) {
        selectFragmentForItem(selectedItem);
      } else {
        // A restored results fragment keeps the results title instead of the test item's title.
        setActionBarTitle(restored instanceof TestResultsFragment
          ? getString(R.string.title_activity_test_results) : selectedItem.getTitle());
      }
    } else {
      showHomeFragment();
    }
    TextView tv = findViewById(R.id.debugTextView);
    Log.i("MainActivity", "onCreate mSelectedItem " + mSelectedItem);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Read back in onCreate to pick the title or rebuild the fragment after recreation.
    outState.putInt("arg_selected_item", mSelectedItem);
    super.onSaveInstanceState(outState);
  }
}
