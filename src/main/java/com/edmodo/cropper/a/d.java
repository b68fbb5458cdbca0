package com.edmodo.cropper.a;

public class d {
}
