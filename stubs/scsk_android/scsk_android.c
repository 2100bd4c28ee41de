/* placeholder: the scsk_android JNI shim comes on the crypto branch */
