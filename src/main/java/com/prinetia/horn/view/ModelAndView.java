/*
 * Pairs a view with its model map; render hands the model and the response to the view, which must
 * be set beforehand. The model is created empty whenever it is read while absent.
 */
package com.prinetia.horn.view;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public class ModelAndView {
	private View view;
	private ModelMap model;

	public ModelAndView() {
	}

	/**
	 * The model field is always null at this point, so a new empty map is always created.
	 */
	public ModelAndView(View view) {
		this.view = view;
		if (model == null) {
			model = new ModelMap();
		}
	}

	public ModelAndView(View view, ModelMap modelMap) {
		this.view = view;
		if (modelMap == null) {
			model = new ModelMap();
		} else {
			this.model = modelMap;
		}

	}

	public View getView() {
		return view;
	}

	public ModelMap getModel() {
		if (model == null) {
			model = new ModelMap();
		}
		return model;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Null is accepted here; getModel then replaces it with a new empty map.
	 */
	public void setModel(ModelMap model) {
		this.model = model;
	}

	public void render(HttpServletResponse response) throws IOException {
		view.render(getModel(), response);
	}
}
