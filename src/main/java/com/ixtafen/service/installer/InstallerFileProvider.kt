/*
 * Empty FileProvider subclass that adds no behaviour to the library class.
 */
package com.ixtafen.service.installer

import androidx.core.content.FileProvider

class InstallerFileProvider : FileProvider()
