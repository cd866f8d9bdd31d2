/*
 * Shows the fragment_vacate layout with no logic of its own; because the root is null, the root
 * element's layout parameters are not applied against a parent.
 */
package com.example.commonbus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commonbus.R;

public class VacateFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vacate, null);
	}
	
}
