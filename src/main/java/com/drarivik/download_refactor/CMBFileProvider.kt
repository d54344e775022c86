/*
 * Empty FileProvider subclass whose behaviour comes entirely from FileProvider.
 */
package com.drarivik.download_refactor

import android.support.v4.content.FileProvider

class CMBFileProvider : FileProvider() {
}
