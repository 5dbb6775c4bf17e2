/*
 * Wraps an Int-keyed map of SelectedItem so Gson stores it under "list".
 */
package com.elvarel.launcher.model

import com.google.gson.annotations.SerializedName

data class SelectedList(@SerializedName("list") var list: HashMap<Int, SelectedItem> = HashMap())
