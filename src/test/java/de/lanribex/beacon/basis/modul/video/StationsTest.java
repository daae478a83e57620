package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    @Test
    public void stationOpensItsMediaChoice() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        System.out.println("CONTENT " + Guide.content(a));
        Guide.click(a, "Rundgang");
        System.out.println("CONTENT " + Guide.content(a) + " listen " + Guide.module().doesListen());
        Guide.sight(1);
        System.out.println("CONTENT " + Guide.content(a));
    }
}
