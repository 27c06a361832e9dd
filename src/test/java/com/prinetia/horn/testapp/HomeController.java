/*
 * The mapping "home" has no class prefix and is reached as /home.htm. It puts the title "Home"
 * into the model.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.HornRequestMapping;

import org.springframework.ui.ModelMap;

@HornController
public class HomeController {

	@HornRequestMapping("home")
	public void home(ModelMap model) {
		model.put("title", "Home");
	}
}
