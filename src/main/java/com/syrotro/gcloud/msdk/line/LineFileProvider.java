package com.syrotro.gcloud.msdk.line;

import androidx.core.content.FileProvider;

/**
 * Line SDK 文件提供者类
 */
public class LineFileProvider extends FileProvider {
}
