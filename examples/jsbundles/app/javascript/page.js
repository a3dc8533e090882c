var page = new Map();
