// Stand-in for the crash-reporter SDK's product ids (a vendor SDK that no package registry serves).
package com.cleanmaster.base.crash.util.system;

public enum ProductId {
    CN
}
