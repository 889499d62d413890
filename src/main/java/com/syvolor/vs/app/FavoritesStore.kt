/*
 * Keeps the favourite videos as JSON and drives the dialogs for adding and deleting them.
 * addToStarred shows a confirm dialog with a loader and reads the stored array through
 * loadListAndAdd. That call appends the model through appendAndSave when it is missing, and
 * callbacks then rewrite the dialog text. Cancelling the dialog can take the model out again
 * through saveStarred. loadStarred reads the list for display, and saveStarred replaces the stored
 * list with a given one.
 */
package com.syvolor.vs.app

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import app.core.base.dialog.ConfirmDialog
import app.listener.Callback
import app.storage.ExternalStorage
import lib.core.ui.view.ViewTools
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.model.VideoListModel
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.page.PlayerActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * All favorites live in one JSON array file, "starred.json", under the
 * "com.syvolor.haryanvisongs" folder. Every method below reads or rewrites that whole file.
 */
class FavoritesStore {
    companion object FavoritesActions {
        private val fileStore = ExternalStorage()
        /**
         * One Gson reused for every read and write; lists are written with the ArrayList type and
         * read back as an array.
         */
        private val gson: Gson = GsonBuilder().create()

        /**
         * Returns the stored list after the add attempt: with the model appended if contains() did
         * not find it, or unchanged if it did, in which case only errorCallback runs. Example: the
         * file holds [A, B]; model C gives [A, B, C] written back and then passCallback, while
         * model B gives [A, B] and errorCallback.
         */
        private fun loadListAndAdd(activity: Activity, file: File, model: VideoListModel, errorCallback: Callback?, passCallback: Callback?): ArrayList<VideoListModel> {
            var list = ArrayList<VideoListModel>()
            if (!fileStore.localFileExists(activity, "com.syvolor.haryanvisongs", "starred.json")) {
                // A newly created file reads as an empty string, which takes the else branch below
                // and starts a fresh list.
                file.createNewFile()
            }
            val json = file.readText()
            if (json.isNotEmpty()) {
                // Parsed as an array, then copied into an ArrayList so appendAndSave can add to
                // it.
                list = ArrayList(gson.fromJson(json, Array<VideoListModel>::class.java).toList())
                if (!list.contains(model)) {
                    appendAndSave(list, model, file, passCallback) //append and save
                } else {
                    errorCallback?.onComplete() // if already added
                }
            } else {
                appendAndSave(list, model, file, passCallback) //append and save
            }
            return list
        }

        /**
         * Adds to the caller's own list, so the list loadListAndAdd returns also holds the model;
         * passCallback runs only after the file is written.
         */
        private fun appendAndSave(list: ArrayList<VideoListModel>, model: VideoListModel, file: File, passCallback: Callback?) {
            list.add(model)
            val newJson = gson.toJson(list, object : TypeToken<ArrayList<VideoListModel>>() {}.type)
            if (newJson != null) {
                file.writeText(newJson)
                passCallback?.onComplete()
            }
        }

        /**
         * Never returns null: a missing file yields an empty list, and an empty file is created
         * first so later reads find one.
         */
        fun loadStarred(activity: Activity) : ArrayList<VideoListModel> {
            var list: ArrayList<VideoListModel>? = null
            val file = fileStore.getLocalFile(activity, "com.syvolor.haryanvisongs", "starred.json")
            if (file != null) {
                if (!fileStore.localFileExists(activity, "com.syvolor.haryanvisongs", "starred.json")) {
                    file.createNewFile()
                }
                val json = file.readText()
                if (json.isNotEmpty()) {
                    list = ArrayList(gson.fromJson(json, Array<VideoListModel>::class.java).toList())
                } else {
                    list = ArrayList()
                }
            }
            return list ?: ArrayList()
        }

        /**
         * Builds the delete-confirmation dialog with delete handed to ConfirmDialog as its first
         * callback; styling of both buttons and the message is applied after show().
         */
        fun showDeleteDialog(activity: Activity, tools: ViewTools, delete: Callback) {
            val dialog = ConfirmDialog(activity, delete, null, R.string.s_do_you_want_to_delete_it_from_fav, R.string.s_no, R.string.s_yes, tools)
            dialog.show()
            tools.setTextColorRes(dialog.negativeButton, R.color.c_sheet_dialog_btn_text_1)
            tools.setTextColorRes(dialog.positiveButton, R.color.c_sheet_dialog_btn_text_1)
            tools.setBackgroundRes(dialog.positiveButton, R.drawable.d_button_2)
            tools.setBackgroundRes(dialog.negativeButton, R.drawable.d_button_2)
            val height = tools.getDimenPx(activity, R.dimen.dimen_60_dp)
            // setSize takes the height first, so the message is 60dp tall and wraps its width.
            tools.setSize(height, WRAP_CONTENT, dialog.message)
        }

        /**
         * Opens the dialog at once with the delete question and a loader, then does the file work
         * synchronously and swaps the dialog text by outcome: an existing entry keeps the yes/no
         * pair under an already-added note, while a new entry shows a single OK button.
         */
        fun addToStarred(activity: Activity, tools: ViewTools, model: VideoListModel) {
            // show dialog
            val dialog = ConfirmDialog(activity, null, null, R.string.s_do_you_want_to_delete_it_from_fav, R.string.s_no, R.string.s_yes, tools)
            dialog.show()
            tools.setTextColorRes(dialog.negativeButton, R.color.c_sheet_dialog_btn_text_1)
            tools.setTextColorRes(dialog.positiveButton, R.color.c_sheet_dialog_btn_text_1)
            tools.setBackgroundRes(dialog.positiveButton, R.drawable.d_button_2)
            tools.setBackgroundRes(dialog.negativeButton, R.drawable.d_button_2)
            // add loader
            val loader = tools.inflate(activity, R.layout.l_control_progress, dialog.container)
            dialog.container.addView(loader)
            tools.setGravity(loader, Gravity.CENTER)
            val height = tools.getDimenPx(activity, R.dimen.dimen_80_dp)
            // Same height-then-width order as in showDeleteDialog, here with an 80dp height.
            tools.setSize(height, WRAP_CONTENT, dialog.message)
            loader.setVisibility(View.VISIBLE)
            // handle list and file
            var list: ArrayList<VideoListModel>? = null
            val file = fileStore.getLocalFile(activity, "com.syvolor.haryanvisongs", "starred.json")
            if (file != null) {
                // list keeps the stored entries after the add attempt; the cancel handler below
                // removes model from this list and saves it.
                list = loadListAndAdd(activity, file, model,
                        { // error callback
                            dialog.message.setText(
                                dialog.message.context.getString(R.string.s_already_added) + "\n" + "\n" +
                                        dialog.message.context.getString(R.string.s_do_you_want_to_delete_it_from_fav))
                            dialog.negativeButton.setText(R.string.s_no)
                            dialog.positiveButton.setText(R.string.s_yes)
                        }, {
                    // pass callback
                    // show proceed btn
                    dialog.positiveButton.setOnClickListener {
                        // Only these two hosts load their add-favourite interstitial and close the
                        // dialog. In any other activity the OK button does nothing here.
                        if (activity is MainActivity) {
                            activity.loadSecondAd(activity.requireAppData().addfavIcon1Ad)
                            dialog.dismiss()
                        } else if (activity is PlayerActivity) {
                            activity.loadSecondAd(activity.requireAppData().addfavIcon2Ad)
                            dialog.dismiss()
                        }
                    }
                    dialog.message.setText(R.string.s_added_successfully)
                    dialog.positiveButton.setText(R.string.s_ok)
                    dialog.negativeButton.setVisibility(View.GONE)
                })
                // Hidden once loadListAndAdd returns, since whichever callback applies has already
                // run by then.
                loader.setVisibility(View.GONE)
                // remove the model again unless it was just added
                dialog.setOnCancel {
                    loader.setVisibility(View.VISIBLE)
                    // The message text is the only record of which callback ran; after a
                    // successful add it equals s_added_successfully and the entry stays.
                    if (dialog.message.text.toString() != dialog.message.context.getString(R.string.s_added_successfully)) {
                        list?.let {
                            val index = it.indexOf(model)
                            // indexOf uses equals, so only the first matching entry is removed; a
                            // miss leaves the file untouched.
                            if (index >= 0) {
                                it.removeAt(index)
                                saveStarred(activity, it)
                            }
                        }
                        loader.setVisibility(View.GONE)
                    }
                }
            } else {
                // Without a file from storage nothing is read or written and the dialog closes
                // straight away.
                loader.setVisibility(View.GONE)
                dialog.dismiss()
            }
        }

        /**
         * Replaces the stored list wholesale: the old file is deleted, recreated and written with
         * the full list, so an empty list is stored as an empty JSON array.
         */
        fun saveStarred(activity: Activity, list: ArrayList<VideoListModel>) {
            val file = fileStore.getLocalFile(activity, "com.syvolor.haryanvisongs", "starred.json")
            if (file != null) {
                // Nothing is written when the delete call reports failure, so the file keeps its
                // previous contents.
                if (fileStore.deleteLocalFile(activity, "com.syvolor.haryanvisongs", "starred.json")) {
                    if (!fileStore.localFileExists(activity, "com.syvolor.haryanvisongs", "starred.json")) {
                        file.createNewFile()
                    }
                    val newJson = gson.toJson(list, object : TypeToken<ArrayList<VideoListModel>>() {}.type)
                    if (newJson != null) {
                        file.writeText(newJson)
                    }
                }
            }
        }
    }
}
