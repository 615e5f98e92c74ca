package com.alrarel.client.api.mcentprofile;

import android.net.Uri;

import com.alrarel.client.api.ApiRequest;

/**
 * Posts the image at imageUri to profile/save_image, using AlraRelProfileFetch as its base.
 */
public class AlraRelProfileSaveImage extends AlraRelProfileFetch {


    public AlraRelProfileSaveImage(Uri imageUri) {
        setMethod(ApiRequest.RequestMethod.POST);
        setFileUri(imageUri);
        setEndpoint("profile/save_image");
    }
}
