/*
 * Inherits all of FileProvider's behavior, adding nothing of its own.
 */
package com.evvenor.nukkadshops;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
