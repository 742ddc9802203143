-- Rows to try the app with: mvn test -Dtest=RunApp -Dseed=stubs/supabase/seed.sql
insert into customers (full_name) values ('Thandi Nkosi'), ('Pieter van Wyk');

insert into devices (customer_id, name, serial, device_type, status, hostname, ip_address, cpu_percent, mem_percent, created_at) values
  ((select id from customers where full_name = 'Thandi Nkosi'), 'Till 1', 'SN-1', 'windows', 'online', 'till-1', '10.0.0.11', 91.5, 62, '2026-12-01 08:00:00+02'),
  ((select id from customers where full_name = 'Pieter van Wyk'), 'Office PC', 'SN-2', 'linux', 'online', null, '10.0.0.12', 23, 41.7, '2026-12-02 08:00:00+02'),
  (null, 'Kiosk', 'SN-3', 'android', 'offline', null, null, null, null, '2026-12-03 08:00:00+02');

insert into alerts (device_id, severity, title, message, resolved, created_at) values
  ((select id from devices where serial = 'SN-1'), 'crisis', 'Ransomware', 'Files being encrypted on Till 1', false, '2026-12-04 09:00:00+02'),
  ((select id from devices where serial = 'SN-2'), 'warning', 'Disk', 'Disk 90% full', false, '2026-12-04 08:00:00+02'),
  ((select id from devices where serial = 'SN-3'), 'info', 'Update', 'Update installed', true, '2026-12-03 09:00:00+02');
