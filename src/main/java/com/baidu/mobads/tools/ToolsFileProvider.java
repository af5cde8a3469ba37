package com.baidu.mobads.tools;

import androidx.core.content.FileProvider;

/**
 * The tools' FileProvider (authority com.baidu.mobads.tools.fileprovider). A class of its own,
 * since the manifest cannot name one provider class twice.
 */
public class ToolsFileProvider extends FileProvider {
}
