/*
 * Serializable single-method callback that receives its parameters as a Bundle.
 */
package com.soltebex.model;

import android.os.Bundle;

import java.io.Serializable;

public interface AdvertClickCallback extends Serializable {
    void onClick(Bundle params);
}
