/*
 * Runs on a background thread and handles the cards marked selected. For "export" it writes each
 * one through CardDatabase's contact update or insert; for "import" it passes each one to
 * CardDatabase.saveCard. The result is then shown on the main thread: doInBackground calls
 * exportOrImport, and onPostExecute hands its value to showResult. The first constructor serves
 * the card list screen and keeps its adapter, list view and container for the result step. The
 * second serves the detail screen, where the first card is marked selected before export.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exports or imports the selected cards in the background
 *
 */
public class CardTransferTask extends AsyncTask {
	private List<Card> cards;
	private Context context;
	private String operation;
	private PersonListAdapter adapter;
	private SwipeMenuListView listView;
	private LinearLayout container;
	private DbManager dbManager;
	private int exportSuccessId;
	private int importSuccessId;
	private RoundProgressBar progressBar;
	private boolean fromDetailScreen = false;
	private int position = 0;

	public CardTransferTask(Context context, String operation,
			List<Card> cards, LinearLayout container,
			PersonListAdapter adapter, SwipeMenuListView listView,
			RoundProgressBar progressBar) {
		this.context = context;
		this.operation = operation;
		this.cards = cards;
		this.adapter = adapter;
		this.listView = listView;
		this.container = container;
		this.progressBar = progressBar;
		// getIdentifier looks the strings up by name at run time and returns 0 when the name is
		// missing.
		this.exportSuccessId = context.getResources().getIdentifier(
				"export_success", "string", context.getPackageName());
		this.importSuccessId = context.getResources().getIdentifier(
				"import_success", "string", context.getPackageName());
	}

	public CardTransferTask(Context context, String operation,
			List<Card> cards, boolean fromDetailScreen, int position) {
		this.context = context;
		this.operation = operation;
		this.cards = cards;
		this.fromDetailScreen = fromDetailScreen;
		this.position = position;
		this.exportSuccessId = context.getResources().getIdentifier(
				"export_success", "string", context.getPackageName());
		this.importSuccessId = context.getResources().getIdentifier(
				"import_success", "string", context.getPackageName());
	}

	protected String exportOrImport(String... params) {
		// Any other operation value, including null, does no background work and goes straight to
		// the broadcast in showResult.
		if (operation != null && operation.equals("export")) {
			List<Integer> contactIds = new ArrayList<Integer>();
			// A card's contactId holds the contact id it was exported to. If that id still exists, the
			// contact is updated instead of inserted again.
			contactIds = CardDatabase.getContactIds(context);
			// This makes the loop below export the first card even when nothing was selected in a
			// list.
			if (fromDetailScreen) {
				cards.get(0).setSelected(true);
			}
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).isSelected()) {
					int contactId;
					if (contactIds.contains(cards.get(i).getContactId())) {
						CardDatabase.updateContact(context, cards.get(i).getContactId(), cards.get(i)
								.getPersonName(),
								cards.get(i).getPersonPosition(), cards.get(i)
										.getCompanyName(),
								cards.get(i).getPostcode(), cards.get(i)
										.getMobilePhone(),
								cards.get(i).getWorkPhone(), cards.get(i)
										.getFax(), cards.get(i)
										.getEmail(),
								cards.get(i).getCompanyAddress(), cards.get(i).getWebpageUrl(),
								cards.get(i).getPicBytes());
					} else {
						CardDatabase.insertContact(context, cards.get(i).getPersonName(), cards.get(i)
								.getPersonPosition(),
								cards.get(i).getCompanyName(), cards.get(i)
										.getPostcode(), cards.get(i).getMobilePhone(),
								cards.get(i).getWorkPhone(), cards.get(i)
										.getFax(),
								cards.get(i).getEmail(), cards.get(i)
										.getCompanyAddress(),
								cards.get(i).getWebpageUrl(), cards.get(i)
										.getPicBytes());
						// The DbManager is created on the first insert and reused for the rest of
						// the loop.
						if (dbManager == null) {
							dbManager = new DbManager(context, CardDatabase.DATABASE_NAME, CardDatabase.DATABASE_VERSION);
						}
						// The new contact's id is read back as the last contact id right after the
						// insert. It is stored both in the card table, keyed by card id, and in
						// the card's contactId, so a later export updates this contact.
						contactId = CardDatabase.getLastContactId(context);

						Object[] bindArgs = { contactId,
								cards.get(i).getCardId() };
						dbManager.execute(SqlStatements.updateCardContactSql, bindArgs);
						cards.get(i).setContactId(contactId);
					}
				}
			}

		} else if (operation != null && operation.equals("import")) {
			// Each selected card becomes a list of six arrays, in this order: name, position and
			// company; company, address and postcode; email; fax; mobile and work phone; web URL.
			// The picture bytes are passed alongside.
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).isSelected()) {
					List<String[]> values = new ArrayList<String[]>(7);
					String[] nameString = new String[3];
					String[] companyPhoneEmailString = new String[3];
					String[] personId_PicPath = new String[2];
					String[] companyId = new String[1];
					String[] emailId = new String[1];
					String[] faxId = new String[1];
					nameString[0] = cards.get(i).getPersonName();
					nameString[1] = cards.get(i).getPersonPosition();
					nameString[2] = cards.get(i).getCompanyName();
					companyPhoneEmailString[0] = cards.get(i).getCompanyName();
					companyPhoneEmailString[1] = cards.get(i).getCompanyAddress();
					companyPhoneEmailString[2] = cards.get(i).getPostcode();
					personId_PicPath[0] = cards.get(i).getMobilePhone();
					personId_PicPath[1] = cards.get(i).getWorkPhone();
					companyId[0] = cards.get(i).getFax();
					emailId[0] = cards.get(i).getEmail();
					faxId[0] = cards.get(i).getWebpageUrl();
					values.add(nameString);
					values.add(companyPhoneEmailString);
					values.add(emailId);
					values.add(companyId);
					values.add(personId_PicPath);
					values.add(faxId);
					CardDatabase.saveCard(values, context, "",
							cards.get(i).getPicBytes(), false, false);
				}
			}
		}
		// The same empty string is returned on every path, and showResult only passes it on to the
		// superclass.
		return "";
	}

	protected void showResult(String result) {
		super.onPostExecute(result);
		// Toasts and the list reset depend on AppUtils.toastEnabled. With toasts off, both export
		// and import fall through to a status broadcast from the hosting activity instead.
		if (operation != null && operation.equals("export") && AppUtils.toastEnabled) {
			Toast.makeText(context, context.getString(exportSuccessId),
					Toast.LENGTH_SHORT).show();
			if (fromDetailScreen) {
				((ViCardDetailedInformation) context).sendStatusBroadcast();
			}
			// The reset turns off edit mode for every PersonListAdapter through the static flag,
			// unchecks all rows, reattaches the adapter to redraw them and plays the container's
			// hide animation. It needs the list constructor's fields and a PersonalMainActivity
			// context.
			if (!fromDetailScreen) {
				PersonListAdapter.editMode = false;
				adapter.setAllChecked(false);
				listView.setAdapter(adapter);
				container
						.startAnimation(((PersonalMainActivity) context).hiddenTabAnim);
			}
		} else if (operation != null && operation.equals("import") && AppUtils.toastEnabled) {
			Toast.makeText(context, context.getString(importSuccessId),
					Toast.LENGTH_SHORT).show();
		} else if (fromDetailScreen) {
			((ViCardDetailedInformation) context).sendStatusBroadcast();
		} else {
			((PersonalMainActivity) context).sendStatusBroadcast();
		}
	}

	/**
	 * Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
	 * String.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// The raw execute hands over a plain Object[], so the values are copied into a String[].
		return exportOrImport(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
