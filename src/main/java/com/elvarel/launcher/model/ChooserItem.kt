/*
 * Holds one chooser entry: its type, an optional icon and an integer identity.
 */
package com.elvarel.launcher.model

class ChooserItem(var type: String, var icon: Int?, var identity: Int)
