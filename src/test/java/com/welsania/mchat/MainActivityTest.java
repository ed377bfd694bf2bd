/*
 * Robolectric tests of MainActivity's bottom navigation. They check which fragment fills the
 * content container, the action bar title and checked menu item for each tab, and what the back
 * button does. They also check that the selected tab, quiz progress and quiz results survive
 * activity recreation. The static helpers tap, idle and shown are reused by the other quiz tests,
 * and every tap drains the main looper so that queued fragment transactions have run before any
 * assertion.
 */
package com.welsania.mchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsania.mchat.fragments.ContactsFragment;
import com.welsania.mchat.fragments.HomeFragment;
import com.welsania.mchat.fragments.TestFragment;
import com.welsania.mchat.fragments.TestResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * JUnit creates a new instance per test, so each test starts from a freshly created, started and
   * resumed activity.
   */
  private final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class).setup();

  /**
   * Clicks the view carrying the menu item id, then idles so that the fragment switch it triggers
   * is applied.
   */
  static void tap(MainActivity activity, int itemId) {
    activity.findViewById(itemId).performClick();
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Fragment shown(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
  }

  /**
   * A tab counts as shown only when three things agree: the fragment type, an action bar title
   * equal to the item's menu title, and that item being the only checked menu item.
   */
  private static void assertOnTab(MainActivity activity, int itemId, Class<?> fragmentClass) {
    Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
    assertTrue(fragmentClass.isInstance(shown(activity)));
    assertEquals(menu.findItem(itemId).getTitle(), activity.getSupportActionBar().getTitle());
    for (int i = 0; i < menu.size(); i++) {
      assertEquals(menu.getItem(i).getItemId() == itemId, menu.getItem(i).isChecked());
    }
  }

  @Test
  public void startsOnHomeWithThreeTabs() {
    MainActivity activity = controller.get();
    Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
    assertEquals(3, menu.size());
    // Titles are compared as literal strings, so this fails if the menu labels change.
    assertEquals("Начало", menu.getItem(0).getTitle().toString());
    assertEquals("Тест", menu.getItem(1).getTitle().toString());
    assertEquals("Контакти", menu.getItem(2).getTitle().toString());
    assertOnTab(activity, R.id.navigation_home, HomeFragment.class);
  }

  @Test
  public void tabsShowTheirScreens() {
    MainActivity activity = controller.get();
    tap(activity, R.id.navigation_test);
    assertOnTab(activity, R.id.navigation_test, TestFragment.class);
    tap(activity, R.id.navigation_contacts);
    assertOnTab(activity, R.id.navigation_contacts, ContactsFragment.class);
    // The contacts fragment's root view is itself a TextView holding contacts_text.
    assertEquals(activity.getString(R.string.contacts_text),
        ((TextView) shown(activity).getView()).getText().toString());
    tap(activity, R.id.navigation_home);
    assertOnTab(activity, R.id.navigation_home, HomeFragment.class);
  }

  @Test
  public void backGoesHomeThenLeaves() {
    MainActivity activity = controller.get();
    tap(activity, R.id.navigation_contacts);
    // Back from another tab returns to home without finishing; back pressed on home finishes the
    // activity.
    activity.onBackPressed();
    idle();
    assertOnTab(activity, R.id.navigation_home, HomeFragment.class);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreationKeepsTheSelectedTab() {
    tap(controller.get(), R.id.navigation_contacts);
    controller.recreate();
    idle();
    assertOnTab(controller.get(), R.id.navigation_contacts, ContactsFragment.class);
  }

  @Test
  public void recreationKeepsQuizProgressAndResults() {
    tap(controller.get(), R.id.navigation_test);
    View v = shown(controller.get()).getView();
    v.findViewById(R.id.text_yes).performClick();
    v.findViewById(R.id.button_next_question).performClick();
    v.findViewById(R.id.text_no).performClick();
    controller.recreate();
    idle();
    // After recreation the quiz resumes at the second question (index 1) with progress 2. Next is
    // enabled there because the no answer given before recreation is restored. Each later question
    // starts unanswered, so next stays disabled until no is clicked.
    for (int i = 1; i < 20; i++) {
      v = shown(controller.get()).getView();
      assertEquals(i + 1, ((ProgressBar) v.findViewById(R.id.testProgress)).getProgress());
      assertEquals(i == 1, v.findViewById(R.id.button_next_question).isEnabled());
      v.findViewById(R.id.text_no).performClick();
      v.findViewById(R.id.button_next_question).performClick();
    }
    // Drains the switch to the results fragment, triggered by the last next click, before
    // recreating again.
    idle();
    controller.recreate();
    idle();
    assertTrue(shown(controller.get()) instanceof TestResultsFragment);
    assertEquals(controller.get().getString(R.string.title_activity_test_results),
        controller.get().getSupportActionBar().getTitle());
    // Answers are encoded as 1 for yes and 0 for no; only the first question was answered yes.
    int[] expected = new int[20];
    expected[0] = 1;
    assertArrayEquals(expected, shown(controller.get()).getArguments().getIntArray("answers"));
  }
}
