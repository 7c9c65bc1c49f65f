package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillboardTest {

	@Before
	public void api() throws Exception {
		Api.up();
	}

	@Test
	public void startShowsTheBillboard() throws Exception {
		final BillboardCoverflow activity = Robolectric.buildActivity(BillboardCoverflow.class).setup().get();
		final Gallery coverflow = (Gallery) activity.findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
		assertNotNull(coverflow);
		Api.waitFor("billboard", () -> coverflow.getCount() == 4);
		assertEquals(View.VISIBLE, coverflow.getVisibility());
		assertNotNull(activity.getWindow().getDecorView().findViewWithTag("MyCoupons"));
	}
}
