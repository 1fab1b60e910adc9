package io.github.talrolix.femto.data.system

// Log tag for this repository.
private const val TAG = "SystemStatusRepo"
