package com.garvevo.takemycar;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.manager.Manager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTestCase {

    @Test
    public void signInLoadsTheUserDataAndOpensHome() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        assertNotNull(home);
        assertEquals("Demo User", Manager.shared().getUser().getFullname());
        assertEquals(1, Manager.shared().getAddresses().size());
        assertEquals(1, Manager.shared().getCards().size());
        assertEquals(1, Manager.shared().getCars().size());
        assertEquals(5, Manager.shared().getServices().size());
    }
}
