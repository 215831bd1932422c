package com.tormelin.changdulib.util.encrypter;

import java.io.File;

/** MD5 of a file; see {@link FileHasher}. */
public class Md5Calculator {
    public String calculate(File file) { return new FileHasher().hash(file); }
}
