/*
 * Static helpers that prepare a TakePhoto instance before capture: a timestamped file uri to save
 * into, gallery and rotation options, compression settings and square crop options.
 */
package com.ixvoro.fstorenew.takePhoto

import android.net.Uri
import android.os.Environment
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.TakePhotoOptions
import java.io.File

class TakePhotoConfig {
    companion object {
        /**
         * create a file uri under /fstore for saving an image
         */
        fun createImageUri(): Uri {
            val file = File(Environment.getExternalStorageDirectory(), "/fstore/" + System.currentTimeMillis() + ".jpg")
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            return Uri.fromFile(file)
        }

        fun applyTakePhotoOptions(takePhoto: TakePhoto) {
            val builder = TakePhotoOptions.Builder()
            // Uses the library's own gallery and leaves image rotation uncorrected.
            builder.setWithOwnGallery(true)
            builder.setCorrectImage(false)
            takePhoto.setTakePhotoOptions(builder.create())
        }

        fun applyCompress(takePhoto: TakePhoto) {
            // Caps output at 1024*1024 bytes (1 MB) and 800 pixels, and keeps the raw file as
            // well.
            val compressConfig: CompressConfig = CompressConfig.Builder().setMaxSize(1024 * 1024).setMaxPixel(800).enableReserveRaw(true).create()
            takePhoto.onEnableCompress(compressConfig, true)
        }

        fun createCropOptions(): CropOptions {
            val builder = CropOptions.Builder()
            // Equal aspect values give a square 1:1 crop.
            builder.setAspectX(1080).setAspectY(1080)
            builder.setWithOwnCrop(true)
            return builder.create()
        }
    }
}
