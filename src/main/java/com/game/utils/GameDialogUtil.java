/*
 * Builds and shows Android alert, progress and toast messages for message, list, single-choice,
 * multi-choice and custom-view prompts. The public show methods put their content on an
 * AlertDialog.Builder and pass it to showButtonDialog or showButtonDialogWithResult, which add a
 * title and up to three buttons and then show the dialog. The create methods return a dialog that
 * is not yet shown. Each button or item click goes to the caller's listener with one of the class
 * constants as its third argument. Multi-choice dialogs share a caller-owned list of Integer
 * indexes that every toggle changes, and a boolean array that updateCheckedStates keeps in step
 * with that list.
 */
package com.game.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GameDialogUtil {

	/**
	 * These values are passed as the listener's third argument to say which kind of control fired.
	 * The second argument still carries the framework's own which value: a button code or an item
	 * position.
	 */
	public static final int BUTTON_POSITIVE = -5;
	public static final int BUTTON_NEUTRAL = -6;
	public static final int BUTTON_NEGATIVE = -7;
	public static final int ITEM_CLICK = -8;
	public static final int ITEM_MULTI_CHOICE = -9;
	public static final int ITEM_SINGLE_CHOICE = -10;

	/**
	 * which is the framework's value (a DialogInterface button code or a row position), and button
	 * is one of the constants above.
	 */
	public interface DialogOnClickListener {
		void onDialogClick(DialogInterface dialog, int which, int button);
	}

	/**
	 * result is the caller's checked-index list itself, in its state at the moment of the click.
	 */
	public interface DialogOnClickListenerWithResult {
		void onDialogClick(DialogInterface dialog, int which, int button,
                           Object result);
	}

	/**
	 * It is called once for each release of back or home in createViewDialogWithKeyListener.
	 */
	public interface DialogOnKeyListener {
		void onKeyClick();
	}

	/**
	 * show message dialog
	 */
	public static void showMessageDialog(Context context, String title,
                                         String message, String posStr, String neuStr, String negStr,
                                         DialogOnClickListener listener) {
		// No cancel listener is set here, so dismissing with back does not reach the listener.
		Builder builder = new Builder(context);
		builder.setMessage(message);
		showButtonDialog(title, builder, posStr, neuStr, negStr, listener);
	}

	/**
	 * Returns the shown dialog so the caller can dismiss it. It can also be cancelled with back, which
	 * calls the listener as the negative button.
	 */
	public static ProgressDialog showProgressDialog(Context context,
                                                    String title, String message, DialogOnClickListener listener) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setIndeterminate(false);
		pd.setCancelable(true);
		// Without a listener, cancelling only dismisses the dialog.
		if (listener != null) {
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// The cancel is reported with the framework's negative code as which and
					// BUTTON_NEGATIVE as button, so the caller's negative-button branch also
					// handles a back press.
					listener.onDialogClick(dialog, DialogInterface.BUTTON_NEGATIVE, BUTTON_NEGATIVE);
				}
			});
		}
		pd.show();
		return pd;
	}

	public static ProgressDialog showProgressDialog(Context context,
                                                    String message) {
		// This short form has no title and no cancel callback.
		return showProgressDialog(context, null, message, null);
	}

	/**
	 * show dialog with items , each item is clickable
	 */
	public static void showItemsDialog(Context context, String title,
                                       String[] items, String posStr, String neuStr, String negStr,
                                       DialogOnClickListener listener) {
		// A null or empty array returns without showing anything, and the listener is never
		// called.
		if (items == null || items.length == 0) {
			return;
		}
		Builder builder = new AlertDialog.Builder(context);
		OnClickListener click = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// which is the tapped row's position, for example 2 for the third string in
					// items.
					listener.onDialogClick(dialog, which, ITEM_CLICK);
				}
			}
		};
		builder.setItems(items, click);
		showButtonDialog(title, builder, posStr, neuStr, negStr, listener);
	}

	/**
	 * show dialog with items and single choice , the first item is checked
	 */
	public static void showSingleChoiceDialog(Context context, String title,
                                              String[] items, String posStr, String neuStr, String negStr,
                                              DialogOnClickListener listener) {
		// Delegates with checkedItem 0, so the first row starts checked.
		showSingleChoiceDialog(context, title, items, posStr, neuStr, negStr,
				listener, 0);
	}

	/**
	 * show dialog with items and single choice , checkedItem is checked
	 */
	public static void showSingleChoiceDialog(Context context, String title,
                                              String[] items, String posStr, String neuStr, String negStr,
                                              DialogOnClickListener listener, int checkedItem) {
		// An index past the end shows nothing. A negative checkedItem is not rejected and is
		// handed to the builder as it is.
		if (items == null || items.length == 0 || checkedItem >= items.length) {
			return;
		}
		Builder builder = new AlertDialog.Builder(context);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The selection is not recorded anywhere in this class, so the caller must
					// remember the last which it received if it needs it on the positive button.
					listener.onDialogClick(dialog, which, ITEM_SINGLE_CHOICE);
				}
			}
		};
		builder.setSingleChoiceItems(items, checkedItem, click);
		showButtonDialog(title, builder, posStr, neuStr, negStr, listener);
	}

	/**
	 * show dialog with items and multi choice
	 */
	public static void showMultiChoiceDialog(Context context, String title,
                                             String[] items, ArrayList<Object> checkedList, String posStr,
                                             String neuStr, String negStr,
                                             DialogOnClickListenerWithResult dialogListener) {
		if (items == null || items.length == 0) {
			return;
		}
		// The array is filled from checkedList, so the list must hold only Integer values in the
		// range 0 to items.length - 1. The list must also be non-null once the user toggles a row,
		// because the click handler reads and changes it.
		boolean checkedItems[] = new boolean[items.length];
		updateCheckedStates(checkedItems, checkedList);
		Builder builder = new AlertDialog.Builder(context);
		OnMultiChoiceClickListener choiceListener = new OnMultiChoiceClickListener() {
			public void onClick(DialogInterface di, int which, boolean isChecked) {
				// Toggling depends on whether the index is already in the list, not on isChecked.
				// For example, list [2]: tapping row 2 gives [], then tapping row 0 gives [0].
				// Indexes stay in tap order and are not sorted.
				int index = indexOfValue(checkedList, which);
				if (index >= 0) {
					checkedList.remove(index);
				} else {
					checkedList.add(Integer.valueOf(which));
				}
				if (dialogListener != null) {
					// The listener gets the same list object the caller passed in, not a copy.
					dialogListener.onDialogClick(di, which, ITEM_MULTI_CHOICE, checkedList);
				}
			}
		};
		builder.setMultiChoiceItems(items, checkedItems, choiceListener);
		// The buttons get the same list, so the positive button sees every toggle made so far.
		showButtonDialogWithResult(title, builder, posStr, neuStr, negStr,
				checkedList, dialogListener);
	}

	/**
	 * show dialog with items and multichoice, the first item checks or
	 * clears all the others
	 */
	public static void showMultiChoiceDialogWithSelectAll(Context context, String title, String[] items, ArrayList<Object> checkedList,
                                                          String posStr, String neuStr, String negStr,
                                                          DialogOnClickListenerWithResult dialogListener) {
		if (items == null || items.length == 0) {
			return;
		}
		boolean checkedItems[] = new boolean[items.length];
		// The array and list start in step. Each branch below that changes index 0 calls
		// updateCheckedStates again, so checkedItems[0] keeps showing whether 0 is in the list.
		updateCheckedStates(checkedItems, checkedList);
		Builder builder = new AlertDialog.Builder(context);
		OnMultiChoiceClickListener choiceListener = new OnMultiChoiceClickListener() {
			public void onClick(DialogInterface di, int which, boolean isChecked) {
				int index = indexOfValue(checkedList, which);
				if (index >= 0) {
					checkedList.remove(index);
				} else {
					checkedList.add(Integer.valueOf(which));
				}
				// The cast holds because this listener is only attached to a dialog built by
				// AlertDialog.Builder.
				AlertDialog dialog = (AlertDialog) di;
				ListView listView = dialog.getListView();
				// If there is no list view, the list has already been toggled but the listener is
				// not told.
				if (listView == null) {
					return;
				}
				// Row 0 acts as select-all. With 4 items and list [2], tapping row 0 adds 0 above
				// and then adds 1 and 3 here, giving [2, 0, 1, 3], and checks rows 1 and 3 on
				// screen.
				if (which == 0) {
					if (isChecked) {
						for (int i = 1; i < checkedItems.length; i++) {
							int pos = indexOfValue(checkedList, i);
							if (pos < 0) {
								checkedList.add(Integer.valueOf(i));
								listView.setItemChecked(i, true);
							}
						}
						updateCheckedStates(checkedItems, checkedList);
					} else {
						// Unchecking row 0 removes every index, including ones the user checked
						// one by one, and unticks all rows.
						checkedList.clear();
						updateCheckedStates(checkedItems, checkedList);
						for (int i = 1; i < checkedItems.length; i++)
							listView.setItemChecked(i, false);
					}
				} else if (checkedItems[0]) {
					int pos = indexOfValue(checkedList, 0);
					if (pos >= 0) {
						checkedList.remove(pos);
					}
					updateCheckedStates(checkedItems, checkedList);
					listView.setItemChecked(0, false);
				}
				if (dialogListener != null) {
					dialogListener.onDialogClick(di, which, ITEM_MULTI_CHOICE, checkedList);
				}
			}
		};
		builder.setMultiChoiceItems(items, checkedItems, choiceListener);
		showButtonDialogWithResult(title, builder, posStr, neuStr, negStr,
				checkedList, dialogListener);
	}

	/**
	 * A linear search that returns the first matching position, or -1 when the value is absent.
	 * Each element is cast to Integer, so any other type in the list throws ClassCastException.
	 */
	static final int indexOfValue(List<Object> list, int value) {
		for (int i = 0; i < list.size(); i++)
			if (value == ((Integer) list.get(i)).intValue())
				return i;

		return -1;
	}

	/**
	 * Clears every flag first, so indexes removed from the list become false. A null list leaves
	 * every row unchecked. An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	static void updateCheckedStates(boolean[] selected, ArrayList<Object> dst) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}

		if (dst == null) {
			return;
		}
		for (int i = 0; i < dst.size(); i++) {
			selected[((Integer) dst.get(i)).intValue()] = true;
		}
	}

	/**
	 * Create dialog with a custom view, eg: EditTexts or imageview and so on.
	 */
	public static AlertDialog createViewDialog(Context context,
                                               String title, View view, String posStr, String neuStr,
                                               String negStr, DialogOnClickListener listener) {
		// Returns the dialog without showing it, so the caller must call show. The button wiring
		// copies showButtonDialog, so any change there has to be repeated here and in the two
		// methods that follow.
		Builder builder = new Builder(context);
		builder.setView(view);
		if (title != null && title.trim().length() > 0) {
			builder.setTitle(title);
		}
		if (posStr != null && posStr.trim().length() > 0) {
			builder.setPositiveButton(posStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_POSITIVE);
					}
				}
			});
		}
		if (neuStr != null && neuStr.trim().length() > 0) {
			builder.setNeutralButton(neuStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEUTRAL);
					}
				}
			});
		}
		if (negStr != null && negStr.trim().length() > 0) {
			builder.setNegativeButton(negStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEGATIVE);
					}
				}
			});
		}
		return builder.create();
	}

	/**
	 * Same as createViewDialog, plus the cancelable flag. With false, back presses and outside
	 * taps do not dismiss the dialog.
	 */
	public static AlertDialog createCancelableViewDialog(Context context,
                                                         String title, View view, String posStr, String neuStr,
                                                         String negStr, DialogOnClickListener listener, boolean cancelable) {
		Builder builder = new Builder(context);
		builder.setView(view);
		builder.setCancelable(cancelable);
		if (title != null && title.trim().length() > 0) {
			builder.setTitle(title);
		}
		if (posStr != null && posStr.trim().length() > 0) {
			builder.setPositiveButton(posStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_POSITIVE);
					}
				}
			});
		}
		if (neuStr != null && neuStr.trim().length() > 0) {
			builder.setNeutralButton(neuStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEUTRAL);
					}
				}
			});
		}
		if (negStr != null && negStr.trim().length() > 0) {
			builder.setNegativeButton(negStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEGATIVE);
					}
				}
			});
		}
		return builder.create();
	}

	/**
	 * create view dialog whose back and home keys call the key listener
	 */
	public static AlertDialog createViewDialogWithKeyListener(Context context,
                                                              String title, View view, String posStr, String negStr,
                                                              DialogOnClickListener listener,
                                                              DialogOnKeyListener keyListener) {
		// Only positive and negative buttons are offered here. Back and home are reported through
		// keyListener instead of a button callback.
		Builder builder = new Builder(context);
		builder.setView(view);
		if (title != null && title.trim().length() > 0) {
			builder.setTitle(title);
		}
		if (posStr != null && posStr.trim().length() > 0) {
			builder.setPositiveButton(posStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_POSITIVE);
					}
				}
			});
		}
		if (negStr != null && negStr.trim().length() > 0) {
			builder.setNegativeButton(negStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEGATIVE);
					}
				}

			});
		}
		// onKey runs for both the down and the up event of a key; onKeyClick is called on the up
		// event only. Returning false for back still lets the default handling dismiss the dialog.
		// Search is consumed and does nothing.
		OnKeyListener onKeyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// keyListener is called without a null check, so callers must supply one.
						keyListener.onKeyClick();
					}
					break;
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				}
				// Every other key returns false and keeps its default handling.
				return false;
			}
		};
		builder.setOnKeyListener(onKeyListener);
		return builder.create();

	}

	/**
	 * show dialog with Adapter items
	 */
	public static void showAdapterDialog(Context context, String title,
                                         ListAdapter adapter, String posStr, String neuStr, String negStr,
                                         DialogInterface.OnClickListener itemListener,
                                         DialogOnClickListener listener) {
		Builder builder = new AlertDialog.Builder(context);
		// Row taps go straight to itemListener with only the framework's which value and no class
		// constant. The buttons still go through listener.
		builder.setAdapter(adapter, itemListener);
		showButtonDialog(title, builder, posStr, neuStr, negStr, listener);
	}

	/**
	 * A title or label that is null, empty or only spaces is skipped, so a button appears only
	 * when its label has visible text. With a null listener the buttons are still added and only
	 * dismiss the dialog.
	 */
	private static void showButtonDialog(String title, Builder builder,
                                         String posStr, String neuStr, String negStr,
                                         DialogOnClickListener listener) {
		if (title != null && title.trim().length() > 0) {
			builder.setTitle(title);
		}
		if (posStr != null && posStr.trim().length() > 0) {
			builder.setPositiveButton(posStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_POSITIVE);
					}
				}
			});
		}
		if (neuStr != null && neuStr.trim().length() > 0) {
			builder.setNeutralButton(neuStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEUTRAL);
					}
				}
			});
		}
		if (negStr != null && negStr.trim().length() > 0) {
			builder.setNegativeButton(negStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEGATIVE);
					}
				}
			});
		}
		// The shown dialog is not returned, so the caller cannot dismiss it from code.
		builder.create().show();
	}

	/**
	 * Same as showButtonDialog except that each button also passes the shared list. Toggles are
	 * not undone on the negative button, so the caller must ignore the list there if it means
	 * cancel.
	 */
	private static void showButtonDialogWithResult(String title,
                                                   Builder builder, String posStr, String neuStr, String negStr,
                                                   ArrayList<Object> list, DialogOnClickListenerWithResult listener) {
		if (title != null && title.trim().length() > 0) {
			builder.setTitle(title);
		}
		if (posStr != null && posStr.trim().length() > 0) {
			builder.setPositiveButton(posStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_POSITIVE,
								list);
					}
				}
			});
		}
		if (neuStr != null && neuStr.trim().length() > 0) {
			builder.setNeutralButton(neuStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEUTRAL,
								list);
					}
				}
			});
		}
		if (negStr != null && negStr.trim().length() > 0) {
			builder.setNegativeButton(negStr, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogClick(dialog, which, BUTTON_NEGATIVE,
								list);
					}
				}
			});
		}

		builder.create().show();
	}

	public static void showToast(Context context, int id) {
		// id is a string resource id, and the toast uses the long display time.
		Toast.makeText(context, id, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, CharSequence text) {
		// The text is shown as given, with the same long display time as the resource-id form.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

}
