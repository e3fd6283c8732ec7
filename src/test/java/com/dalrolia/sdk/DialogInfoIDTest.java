/*
 * Drives the three-page ID information form of DialogInfoID through its checks and its navigation,
 * recording each listener callback as "success" or "failed". fillAllPages presses the next button
 * before each field is right, asserts the refusal message and that the same page is still shown,
 * and only then fills the field. Only a press after all three pages are good reports success and
 * closes the form. The back button steps back one page and, from the first page, reports failure.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogInfoIDTest extends SdkTestBase {
	/**
	 * Listener calls in the order they came, compared as a string such as "[success]".
	 */
	private final List<String> outcomes = new ArrayList<String>();
	private DialogInfoID form;
	/**
	 * Birthdays are set relative to the current year, so the age check means the same thing
	 * whatever the year.
	 */
	private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void openForm() {
		form = newForm();
		form.show();
	}

	private DialogInfoID newForm() {
		return new DialogInfoID(activity, new DialogInfoID.OnInfoIdListener() {
			@Override
			public void onUpdateSuccessful() {
				outcomes.add("success");
			}

			@Override
			public void onUpdateFailed() {
				outcomes.add("failed");
			}
		});
	}

	private void next() {
		// View id 100 is the next button; id 101, used in the tests, is back.
		form.findViewById(100).performClick();
	}

	/** Presses the button, expects that refusal, and checks the form stayed on the field's page. */
	private void refused(String message, String fieldOnPage) {
		// Resetting first makes alertMessage see only an alert raised by this press.
		ShadowAlertDialog.reset();
		next();
		assertEquals(message, alertMessage());
		// The field's grandparent is taken as its page; that page still being shown proves the
		// form did not advance.
		assertTrue(fieldOnPage, ((View) view(form, fieldOnPage).getParent().getParent()).isShown());
	}

	private void fillAllPages() {
		refused("Fullname incorrect, please try again.", "Fullname");
		type(form, "Fullname", "Nguyen Van A");
		refused("Birthday incorrect, please try again.", "Fullname");
		// A ten-year-old birthday is refused with the same message as an empty one; thirty years
		// (month index 4, day 20) is then accepted.
		form.onDateSet(null, thisYear - 10, 0, 1);
		refused("Birthday incorrect, please try again.", "Fullname");
		form.onDateSet(null, thisYear - 30, 4, 20);
		// Month index 4 is shown as 5, and day and month have no zero padding.
		assertEquals("20/5/" + (thisYear - 30), ((EditText) view(form, "Birthday")).getText().toString());
		next();

		type(form, "CMND", "12345678");
		// One CMND message covers every refusal on this page; it only passes once the twelve-digit
		// number, a date and the place field are all filled.
		refused("CMND incorrect, please try again.", "CMND");
		type(form, "CMND", " 123456789012 ");
		refused("CMND incorrect, please try again.", "CMND");
		// The same date callback is used on the second page.
		form.onDateSet(null, 2015, 0, 2);
		refused("CMND incorrect, please try again.", "CMND");
		type(form, "Nơi cấp", "Ha Noi");
		next();

		refused("Phone incorrect, please try again.", "Phone");
		type(form, "Phone", "0901234567");
		// Phone and address share the third page, so the address refusal still leaves the Phone
		// field shown.
		refused("Address incorrect, please try again.", "Phone");
		type(form, "Địa chỉ", "1 Trang Tien");
	}

	@Test
	public void threeGoodPagesSucceedAndEachCheckRefuses() {
		fillAllPages();
		// No callback fires while the pages are being filled.
		assertTrue(outcomes.isEmpty());
		next();
		assertEquals("[success]", outcomes.toString());
		assertTrue(!form.isShowing());
	}

	@Test
	public void backStepsThroughThePagesAndLeavesFromTheFirst() {
		fillAllPages();
		form.findViewById(101).performClick();
		assertTrue(view(form, "CMND").isShown());
		form.findViewById(101).performClick();
		assertTrue(view(form, "Fullname").isShown());
		assertTrue(outcomes.isEmpty());
		form.findViewById(101).performClick();
		assertEquals("[failed]", outcomes.toString());
		assertTrue(!form.isShowing());
	}

	@Test
	public void formBuildsWithIconsFromTheDrawablesAlone() throws Exception {
		// With the class-path icons hidden, the form must still build; pressing back on its first
		// page and getting "failed" shows it did.
		hideClassPathIcons();
		DialogInfoID bare = newForm();
		bare.show();
		bare.findViewById(101).performClick();
		assertEquals("[failed]", outcomes.toString());
	}
}
