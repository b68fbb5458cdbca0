/*
 * Data holder pairing a public success flag with a private ListNotice list.
 */
package com.prinotix.data.dto;

import java.util.List;

public class LftComments {
	public boolean success;

	private List<ListNotice> listnotice;

}
